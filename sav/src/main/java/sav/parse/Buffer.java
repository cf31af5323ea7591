package sav.parse;

import java.io.File;
import java.io.IOException;

/**
 * A tree of TreeNode2 nodes: its root and the block store it is kept in.
 * A Buffer without a name is temporary and keeps its blocks in memory.
 */
class Buffer
{
   TreeNode2 node;
   BlockStore store;
   String name;
   int refCount;
   long stamp;

   Buffer()
   {
      name = "";
      store = new BlockStore(null);
      node = new TreeNode2(this);
   }

   Buffer(String name, File path)
   {
      this.name = name;
      store = new BlockStore(path);
      node = storedRoot();
   }

   // a root not loaded yet: a pointer to block 0, read on first use
   TreeNode2 storedRoot()
   {
      TreeNode2 root = new TreeNode2(this);
      root.data = new byte[4];
      root.offset = 0;
      root.size = PN.writeAddress(0, root.data, 0);
      root.kind = -1;
      return root;
   }

   String getName()
   {
      return name;
   }

   boolean isChanged()
   {
      return node.dirty;
   }

   void openStore() throws IOException
   {
      store.create();
   }

   // writes the changed tree to the store; a new stamp marks the commit
   void commit() throws IOException
   {
      if (!node.dirty)
         return;
      if (store.path != null && node.loadChildCount() == 0)
      {
         store.clear();
         node.dirty = false;
      }
      else
         node.saveToStore();
      ++stamp;
   }

   // forgets the changes not committed: the root is read again from the store
   void discard() throws IOException
   {
      release();
      if (store.path == null)
      {
         store.clear();
         node = new TreeNode2(this);
      }
      else
         node = storedRoot();
      ++stamp;
   }

   // lets go of the store's file; it is opened again when needed
   void release()
   {
      try
      {
         store.close();
      }
      catch (IOException e)
      {
      }
   }
}
