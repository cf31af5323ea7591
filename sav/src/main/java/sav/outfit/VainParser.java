/*
 * Implements every ZParser callback as an empty method, so parsing through it builds nothing.
 */
package sav.outfit;

public class VainParser extends ZParser{

protected void object(){}

protected void startClass(){}

protected void element( String e ){}

protected void endClass(){}

protected void startRelation(){}

protected void endRelation(){}

}
