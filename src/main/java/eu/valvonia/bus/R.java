package eu.valvonia.bus;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_tab_search = 2131165330;
        public static int ic_tab_search_selected = 2131165331;
        public static int ic_tab_search_unselected = 2131165332;
        public static int ic_tab_statistics = 2131165333;
        public static int ic_tab_statistics_selected = 2131165334;
        public static int ic_tab_statistics_unselected = 2131165335;
        public static int icon = 2131165336;

        private drawable() {}
    }

    public static final class id {
        public static int actualizations30Days = 2131230787;
        public static int actualizations7Days = 2131230788;
        public static int actualizationsToday = 2131230789;
        public static int backgroundForButton = 2131230804;
        public static int buttonActualization = 2131230812;
        public static int buttonCall = 2131230813;
        public static int buttonMoreTickets = 2131230814;
        public static int copyright = 2131230840;
        public static int labelActualization = 2131230928;
        public static int labelActualizations = 2131230929;
        public static int labelId = 2131230930;
        public static int labelNumber = 2131230931;
        public static int labelSearches = 2131230932;
        public static int labelSevenDaysActualizations = 2131230933;
        public static int labelSevenDaysSearches = 2131230934;
        public static int labelThirtyDaysActualizations = 2131230935;
        public static int labelThirtyDaysSearches = 2131230936;
        public static int labelTodayActualizations = 2131230937;
        public static int labelTodaySearches = 2131230938;
        public static int labelValidityFrom = 2131230939;
        public static int labelValidityTo = 2131230940;
        public static int linearLayoutWrapper = 2131230949;
        public static int progressBar1 = 2131231058;
        public static int rowActualization = 2131231071;
        public static int rowCall = 2131231072;
        public static int scoreLabel = 2131231078;
        public static int scoreValue = 2131231079;
        public static int searchBoxId = 2131231086;
        public static int searchBoxPhoneNumber = 2131231087;
        public static int searches30Days = 2131231098;
        public static int searches7Days = 2131231099;
        public static int searchesToday = 2131231100;
        public static int tabSearch = 2131231137;
        public static int tabStatistics = 2131231138;
        public static int tableLayout2 = 2131231139;
        public static int tableLayoutForSearch = 2131231140;
        public static int tableRow10 = 2131231141;
        public static int tableRow11 = 2131231142;
        public static int tableRow12 = 2131231143;
        public static int tableRow5 = 2131231144;
        public static int tableRow6 = 2131231145;
        public static int tableRow7 = 2131231146;
        public static int tableRow8 = 2131231147;
        public static int tableRow9 = 2131231148;
        public static int tableRowSearchBox = 2131231149;
        public static int tableRowSearchBoxNumber = 2131231150;
        public static int tableRowValidityFrom = 2131231151;
        public static int tableRowValidityTo = 2131231152;
        public static int textViewActualization = 2131231173;
        public static int textViewValidityFrom = 2131231174;
        public static int textViewValidityTo = 2131231175;
        public static int versionContainer = 2131231206;

        private id() {}
    }

    public static final class layout {
        public static int main = 2131427377;
        public static int network_read_dialog = 2131427424;

        private layout() {}
    }

    public static final class string {
        public static int actualization = 2131623963;
        public static int actualization_error = 2131623964;
        public static int actualization_ongoing = 2131623965;
        public static int actualizations = 2131623966;
        public static int app_name = 2131623969;
        public static int app_version = 2131623968;
        public static int call = 2131623977;
        public static int cancel = 2131623978;
        public static int copyright = 2131623983;
        public static int id = 2131623991;
        public static int index_postfix = 2131623992;
        public static int msisdn_prefix = 2131624032;
        public static int not_actualized = 2131624095;
        public static int number = 2131624096;
        public static int search = 2131624102;
        public static int seven_days = 2131624107;
        public static int statistics = 2131624110;
        public static int thirty_days = 2131624112;
        public static int to_actualize = 2131624113;
        public static int today = 2131624114;
        public static int validity = 2131624115;
        public static int validity_from = 2131624116;
        public static int validity_to = 2131624117;
        public static int zone = 2131624118;
        public static int zones = 2131624119;

        private string() {}
    }
}
