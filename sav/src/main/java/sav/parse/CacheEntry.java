/*
 * Keeps a snapshot copy of its buffer's root node along with the buffer stamp it was taken at.
 * flushOps refreshes the snapshot when the buffer's stamp is ahead of version, and openSource puts
 * the snapshot back into the buffer under the same test. dropAll empties the buffer's node and
 * forgets the snapshot.
 */
package sav.parse;

import java.io.IOException;

class CacheEntry extends Expression
{
   long version;
   TreeNode2 snapshot;
   CacheEntry()
   {
      // A version of -1 makes the first flushOps take a snapshot whenever the buffer's stamp is
      // zero or more.
      version = -1;
      source = new Buffer();
      ++source.refCount;
   }
   void onOpen()
   {
   }
   boolean dropAll()
   {
      source.release();
      snapshot = null;
      if (source.node.size > 0)
      {
         source.node.owner = null;
         source.node.data = null;
      }
      source.node.size = 0;
      source.node.dirty = false;
      return true;
   }
   void bumpVersion()
   {
      if (source.isChanged())
         ++changeCount;
      else
         version = -1;
   }
   void saveSource()
   {
   }
   void openSource()
   {
      if (snapshot == null)
         return;
      if (version < source.stamp)
      {
         source.release();
         source.node = snapshot;
         version = source.stamp;
      }
   }
   void closeSource()
   {
   }
   // whether the name is an item of the current position
   boolean isKept(String key) throws IOException
   {
      return contains(new NameSpec(key));
   }
   void flushOps()
   {
      if (version < source.stamp)
      {
         source.release();
         snapshot = (TreeNode2)source.node.copyUnder(null);
         version = source.stamp;
      }
   }
}
