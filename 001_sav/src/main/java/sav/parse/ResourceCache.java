package sav.parse;

import java.io.IOException;
import java.util.Hashtable;

class ResourceCache
{
   final static Hashtable cache = new Hashtable();
   static int refCount;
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
      r.gate.release(r);
      r.gate = null;
      synchronized (cache)
      {
         --refCount;
         if (refCount == 0)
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
         ++refCount;
         String key = r.key();
         gate = (MonitorGate)cache.get(key);
         if (gate == null)
         {
            gate = new MonitorGate();
            cache.put(key, gate);
         }
      }
      gate.acquire(r);
      r.gate = gate;
   }
}
