package eu.valvonia.bus.model;

public interface IModelListener {

	void onDataChanged();

	void onDataLoaded();

	void onDataChangedError();
}
