package sav.parse;

/**
 * What a SuffixFilter is made for: an object that lists database files of a folder.
 */
interface Owner
{
}
