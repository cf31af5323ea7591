package sav.parse;

/**
 * A lock handle: ResourceCache hands it the shared MonitorGate of its key,
 * which lets many readers or one exclusive writer hold the key at a time.
 */
abstract class Resource
{
   boolean noCache;
   boolean exclusive;
   MonitorGate gate;
   abstract String key();
}
