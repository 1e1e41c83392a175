package org.x.views.listview;

/**
 * Define the behavior of pulldown to refresh.
 *
 */
public interface ILoadingLayout {

	/**
	 * States a loading layout moves through; LOADING is deprecated, and NO_MORE_DATA marks that no
	 * further data can be loaded.
	 */
	public enum State {
		/**
		 * Initial state
		 */
		NONE,
		/**
		 * Reset
		 */
		RESET,
		/**
		 * Do pulldown to refresh
		 */
		PULL_TO_REFRESH,
		/**
		 * Loose your hand to refresh
		 */
		RELEASE_TO_REFRESH,
		/**
		 * Refreshing
		 */
		REFRESHING,
		/**
		 * Deprecated loading state
		 */
		@Deprecated
		LOADING,
		/**
		 * No more data to load
		 */
		NO_MORE_DATA
	}

	/**
	 * Make the loading layout state.
	 * 
	 * @param state the new state
	 */
	public void setState(State state);

	/**
	 * Get the current State.
	 * 
	 * @return the current state
	 */
	public State getState();

	/**
	 * Get the size of loading layout.
	 * 
	 * @return the content size
	 */
	public int getContentSize();

	/**
	 * Notify the distance of pulldown action.
	 * 
	 * @param scaleOfLayout the distance of pulldown action.
	 */
	public void onPull(float scaleOfLayout);

}
