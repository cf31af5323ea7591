/*
 * Shares one MonitorGate per resource key through a static table with reference counts. acquire
 * finds or creates the gate and counts itself under the table lock, then waits on the gate outside
 * that lock so that other keys are not held up. release reverses these steps and drops the table
 * entry when the count reaches zero. Resources marked noCache get a private gate and never touch
 * the table.
 */
package sav.parse;

import java.io.IOException;
import java.util.Hashtable;

class ResourceCache
{
   final static Hashtable cache = new Hashtable();
   ResourceCache()
   {
   }
   static void release(Resource r) throws IOException
   {
      if (r.noCache)
      {
         r.gate = null;
         return;
      }
      MonitorGate gate = r.gate;
      gate.release(r);
      r.gate = null;
      synchronized (cache)
      {
         // The count drops only after the gate has been released, and the entry is removed under
         // the table lock so that a concurrent acquire either finds the gate or creates a new one.
         --gate.refCount;
         if (gate.refCount == 0)
         {
            String key = r.key();
            cache.remove(key);
         }
      }
   }
   static void acquire(Resource r) throws IOException
   {
      if (r.noCache)
      {
         r.gate = new MonitorGate();
         return;
      }
      MonitorGate gate = null;
      synchronized (cache)
      {
         String key = r.key();
         gate = (MonitorGate)cache.get(key);
         if (gate == null)
         {
            gate = new MonitorGate();
            cache.put(key, gate);
         }
         ++gate.refCount;
      }
      gate.acquire(r);
      r.gate = gate;
   }
}
