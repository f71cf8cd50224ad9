package lanberex.jbox;

/**
* JavaBean class representing the player information that is
* persisted in the database.
*/
@com.google.firebase.database.IgnoreExtraProperties
public final class PlayerProfile 
{
	//Whether sound is enabled by the player
	private boolean soundEnabled;
	//Total game levels completed by the player.
	private int totalLevelsCompleted;
	//Packs enabled by the player
    private String packsEnabled;
    //Total number of ads viewed by the player
    private int numberOfAdViews;
    //Date time of last login by the player
    private String lastLoginDateTime;
	//Time in milliseconds
	private long currentTimeMillis;

	/**
	 * The no-argument constructor and getters let the Firebase database map instances to and from
	 * stored records.
	 */
	public PlayerProfile()
	{
	}

	public PlayerProfile(boolean soundEnabled, int totalLevelsCompleted, String packsEnabled,
			int numberOfAdViews, String lastLoginDateTime, long currentTimeMillis) 
	{
		super();
		this.soundEnabled = soundEnabled;
		this.totalLevelsCompleted = totalLevelsCompleted;
		this.packsEnabled = packsEnabled;
		this.numberOfAdViews = numberOfAdViews;
		this.lastLoginDateTime = lastLoginDateTime;
		this.currentTimeMillis = currentTimeMillis;
	}
	
	/**
	 * This holds the time as a raw millisecond count, separate from the formatted
	 * lastLoginDateTime string.
	 */
	public final long getCurrentTimeMillis() 
	{
		return currentTimeMillis;
	}

	public final String getLastLoginDateTime() 
	{
		return lastLoginDateTime;
	}

	public final int getNumberOfAdViews() 
	{
		return numberOfAdViews;
	}

	public final String getPacksEnabled() 
	{
		return packsEnabled;
	}

	public final boolean getSoundEnabled() 
	{
		return soundEnabled;
	}

	public final int getTotalLevelsCompleted() 
	{
		return totalLevelsCompleted;
	}
}
