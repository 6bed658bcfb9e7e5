package com.amazon.webapp.navpanel.sidepanelmenu;

/**
 * Interface to access the global state manager for the side panel menu.
 * Currently, the global state is the data model. Hence, this method is used
 * to return the data model.
 */
public interface IDataSource {

	/**
	 * Retrieve the current data model.
	 * 
	 * @return Instance of {@code DataModel}.
	 */
	public DataModel getDataModel();
	
	/**
	 * Launches an item from the side panel menu.
	 * 
	 * @param url
	 *            URL to open.
	 */
	public void launch(String url);
	
	/**
	 * Primes the Side Panel Menu.
	 * 
	 * @param identifier
	 *            The primer parameter used to uniquely identify this particular
	 *            prime call of the side panel menu.
	 */
	public void prime(String identifier);
}
