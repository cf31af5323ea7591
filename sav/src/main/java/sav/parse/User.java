package sav.parse;

/**
 * A user who logs in to a base (Session.login). The base's user table gives the user's roles;
 * access picks the level the user gets.
 */
public class User
{
	//Access levels, indexed by level: no access, read only, read and edit
	static final String[] roles = { "no-access", "read", "edit" };

	String name;

	String password;

	public User( String name, String password )
	{
		this.name = name;
		this.password = password;
	}

	/**
	 * Access level granted by the roles found for this user in the base (SourceFile.accessLevels):
	 * the first role found counts (the user's own entry before the entry without name),
	 * no role gives no access.
	 */
	public int access( int[] found )
	{
		if( found == null || found.length == 0 )
			return 0;
		int level = found[0];
		if( level < 0 || level >= roles.length )
			return 0;
		return level;
	}

	//Level of a role word as stored in the user table, quoted or not; 0 when unknown
	static int level( String role )
	{
		if( role.length() > 1 && ( role.charAt( 0 ) == '\'' || role.charAt( 0 ) == '"' )
				&& role.charAt( role.length() - 1 ) == role.charAt( 0 ) )
			role = role.substring( 1, role.length() - 1 );
		for( int i = 1; i < roles.length; i++ )
			if( roles[i].equals( role ) )
				return i;
		return 0;
	}

	public String name()
	{
		return name;
	}

	public String password()
	{
		return password;
	}

	//Name of an access level
	public static String role( int level )
	{
		if( level < 0 || level >= roles.length )
			return roles[0];
		return roles[level];
	}
}
