/*
 * Builds a two-tab screen, one tab for search and one for statistics, and hands the shared
 * DataModel and Statistics objects to their display classes after loading both from
 * PersistentStorage. Pressing the refresh button starts a DataLoadTask that fills the model from
 * an HttpSource while a loading dialog is shown. The model then calls back onDataChanged or
 * onDataChangedError on this activity, which closes the dialog and clears the running task. The
 * dataLoadTask field is non-null only while a load is running, and onResume and onCancel rely on
 * that.
 */
package eu.valvonia.bus;

import android.Manifest;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import eu.valvonia.bus.datasource.AbstractSource;
import eu.valvonia.bus.datasource.HttpSource;
import eu.valvonia.bus.model.DataModel;
import eu.valvonia.bus.model.IModelListener;
import eu.valvonia.bus.model.PersistentStorage;
import eu.valvonia.bus.model.Statistics;
import eu.valvonia.bus.view.DataLoadTask;
import eu.valvonia.bus.view.DialogFactory;
import eu.valvonia.bus.view.IDialogListener;
import eu.valvonia.bus.view.SearchDisplay;
import eu.valvonia.bus.view.StatisticsDisplay;

public class BusActivity extends TabActivity implements IModelListener, IDialogListener{
	/**
	 * Request code sent with the CALL_PHONE permission request in onCreate.
	 */
	private static final int REQUEST_PERMISSIONS = 1000;

	/**
	 * Set on each button click and reset to null by either model callback, so it marks a load that
	 * is still running.
	 */
	private DataLoadTask dataLoadTask = null;
    private DataModel dataModel = new DataModel() ;
    private AbstractSource dataSource = null;
    
    private PersistentStorage storage = null;
    private Statistics statistics = null;
    private DialogFactory dialogFactory = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        dialogFactory = new DialogFactory(this, this);
        
        Resources resources = getResources();
        TabHost tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec("tab_search").
        		setIndicator(resources.getString(R.string.search), resources.getDrawable(R.drawable.ic_tab_search)).
        		setContent(R.id.tabSearch));
        tabHost.addTab(tabHost.newTabSpec("tab_statistics").
        		setIndicator(resources.getString(R.string.statistics), resources.getDrawable(R.drawable.ic_tab_statistics)).
        		setContent(R.id.tabStatistics));
        tabHost.setCurrentTab(0);
        
        // Registering here lets the callbacks below close the loading dialog after each refresh.
        dataModel.addListener(this);

        statistics = new Statistics();
        // Both displays share the same Statistics instance that onPause saves, so the counts they
        // show and record survive restarts.
        new SearchDisplay(this, tabHost, dataModel, statistics);
        new StatisticsDisplay(this, tabHost, statistics);
        storage = new PersistentStorage(this);    
        storage.load(dataModel);
        storage.load(statistics);
        
    	// Must exist before the button listener is installed, because each click passes it to a
    	// new task.
    	dataSource = new HttpSource();
        installListenerForActualizationButton();

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PERMISSIONS);
		}
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void installListenerForActualizationButton(){
    	Button buttonActualization = this.findViewById(R.id.buttonActualization);
		buttonActualization.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// A new task is made on every click, since an AsyncTask instance can be executed
		    	// only once.
		    	dataLoadTask = new DataLoadTask(dataSource);
		    	dataLoadTask.execute(dataModel);
		    	// The loading dialog stays up while the task runs and is dismissed in onDataChanged or
		    	// onDataChangedError.
		    	BusActivity.this.showDialog(DialogFactory.DIALOG_READ_DATA);
		    }
		});    	
    }

	protected void onPause(){
		super.onPause();
		// Statistics are saved on every pause, but the data model is saved only after a successful
		// refresh in onDataChanged.
		storage.save(statistics);
	}
    
	protected void onResume(){
		super.onResume();
		// Drops the loading and error dialogs so onCreateDialog builds them again from the
		// factory instead of reusing cached instances; the loading dialog stays while a load runs,
		// since onDataChanged or onDataChangedError dismisses it.
		for (int i = 0; i < DialogFactory.DIALOGS_COUNT; i++)
			if (i != DialogFactory.DIALOG_READ_DATA || dataLoadTask == null)
				removeDialog(i);
	}
	
	protected Dialog onCreateDialog(int id){
		return dialogFactory.createDialog(id);
	}
	
	@Override
	public void onDataLoaded(){		
	}
	
	@Override
	public void onDataChanged(){
		storage.save(dataModel);
		dismissDialog(DialogFactory.DIALOG_READ_DATA);
		dataLoadTask = null;
		// Only successful refreshes are counted; the error path leaves the count unchanged.
		statistics.incrementActualizations();		
	}
	
	@Override
	public void onDataChangedError(){
		dismissDialog(DialogFactory.DIALOG_READ_DATA);
		showDialog(DialogFactory.DIALOG_NETWORK_ERROR);
		dataLoadTask = null;
	}

	@Override
	public void onCancel(){
		// The null check covers a cancel that arrives after the task has already finished; passing
		// true allows the running load thread to be interrupted.
		if (dataLoadTask != null)
			dataLoadTask.cancel(true);
	}
}
