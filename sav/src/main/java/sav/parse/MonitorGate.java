/*
 * A reader-writer gate shared by all resources with the same cache key, with per-thread hold
 * counts so a thread can re-enter. Shared acquires wait only while an exclusive owner is set. An
 * exclusive acquire from a thread with no holds waits until there is neither owner nor reader,
 * while a thread that already holds waits only until the reader count no longer exceeds its own
 * holds. release undoes one acquire of the same kind and wakes waiters. Both methods synchronize
 * on the gate, and an interrupted wait takes back its count before throwing
 * InterruptedIOException.
 */
package sav.parse;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Enumeration;
import java.util.Hashtable;

import sav.outfit.Int1;

class MonitorGate
{
   Resource owner;
   Hashtable threadHolds;
   /**
    * Counts exclusive acquires that are waiting or holding; a successful acquire leaves it raised
    * until the matching release.
    */
   int exclusiveWaiters;
   int readers;
   // holds and waits on this key, counted by ResourceCache
   int refCount;
   MonitorGate()
   {
      threadHolds = new Hashtable();
   }
   synchronized void release(Resource a) throws IOException
   {
      Thread t = Thread.currentThread();
      Int1 holds = (Int1)threadHolds.get(t);
      if (holds == null)
      {
         // release without a matching acquire: purge holds of threads that are gone
         Enumeration i = threadHolds.keys();
         do
         {
            if (!i.hasMoreElements())
               break;
            Thread x = (Thread)i.nextElement();
            if (!x.isAlive())
               threadHolds.remove(x);
         }
         while (true);
      }
      else if (--holds.value == 0)
         threadHolds.remove(t);
      if (a.exclusive)
      {
         --exclusiveWaiters;
         if (owner == a)
            owner = null;
         if (readers > 0)
         {
            // acquire raises readers before a reader waits, so this count includes waiting
            // readers, and all of them must be woken to recheck.
            notifyAll();
            return;
         }
         if (exclusiveWaiters <= 0)
            return;
         notify();
         return;
      }
      --readers;
      if (readers == 0)
      {
         // With no readers left, one exclusive waiter is enough to wake.
         if (exclusiveWaiters > 0)
            notify();
      }
      // a reader that waits to write waits for its own reads alone
      else if (exclusiveWaiters > 0)
         notifyAll();
   }
   synchronized void acquire(Resource a) throws IOException
   {
      Thread t = Thread.currentThread();
      Int1 holds = (Int1)threadHolds.get(t);
      if (a.exclusive)
      {
         ++exclusiveWaiters;
         if (holds == null)
         {
            while (owner != null || readers > 0)
               try
               {
                  wait();
               }
               catch (InterruptedException e)
               {
                  --exclusiveWaiters;
                  throw new InterruptedIOException();
               }
            threadHolds.put(t, new Int1(1));
         }
         else
         {
            // a thread that only reads here waits until the other readers are gone
            while (owner == null && readers > holds.value)
               try
               {
                  wait();
               }
               catch (InterruptedException e)
               {
                  --exclusiveWaiters;
                  throw new InterruptedIOException();
               }
            holds.value += 1;
         }
         if (owner == null)
            owner = a;
         return;
      }
      ++readers;
      if (holds == null)
      {
         while (owner != null)
            try
            {
               wait();
            }
            catch (InterruptedException e)
            {
               --readers;
               throw new InterruptedIOException();
            }
         threadHolds.put(t, new Int1(1));
      }
      else
         holds.value += 1;
   }
}
