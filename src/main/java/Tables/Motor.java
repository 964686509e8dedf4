package Tables;

/**
 * A motor output; the central unit's reports set its direction (mUp) and whether it moves (mOn).
 */
public class Motor {

	public String mName;
	public boolean mUp;
	public boolean mOn;

	public Motor(String name)
	{
		mName = name;
	}
}
