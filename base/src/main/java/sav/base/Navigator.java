package sav.base;

import sav.base.n.VClass;

public class Navigator
{
	public Navigator() {}

	public
	static void main(String[] args)
		{
		new Navigator().execute(args);
		}

	/**
	 * With no argument the base is chosen through openAction, and a cancelled choice ends the
	 * program; otherwise it is prepared and filled
	 * from the given path. Any exception prints its trace, disposes vc and exits with status 0.
	 */
	void execute(String[] args)
		{
		String basePath;
		if (args.length > 0)
			basePath = args[0];
		else
			basePath = null;
		VClass vc = new VClass();
		try{
			if (basePath == null)
				{
				vc.openAction();
				if (vc.basePath == null)
					System.exit(0);
				}
			else
				{
				vc.prepare(basePath);
				vc.fill();
				}
			}
		catch (Exception exc)
			{
			exc.printStackTrace();
			vc.dispose();
			System.exit(0);
			}
		}
}
