package sav.parse;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import sav.exception.IncompatibleDataException;
import sav.exception.NonReadableFileException;
import sav.exception.NonWritableFileException;
import sav.outfit.Int1;

/**
 * The block store behind a Buffer: blocks of 8192 bytes, block n at offset n*8192,
 * the root node in block 0. A store without a path keeps its blocks in memory.
 * Free blocks are found again on opening for writing by walking the blocks the root reaches.
 */
class BlockStore
{
   static final int BLOCK_SIZE = 8192;
   static final int MAGIC = 6010100;
   File path;
   RandomAccessFile file;
   boolean writable;
   boolean readOnly;
   int blockCount;
   BitSet freeBlocks;
   Vector memory;
   private final ThreadLocal held = new ThreadLocal();
   // a new mark at each change of a file by a store of this program; a store that has read the
   // file under an older mark reads it again
   static final Hashtable marks = new Hashtable();
   Object mark;

   /** A lock handle on the store's file, shared by key in ResourceCache. */
   static class Hold extends Resource
   {
      final String key;
      Hold(String key, boolean exclusive)
      {
         this.key = key;
         this.exclusive = exclusive;
         noCache = key.length() == 0;
      }
      String key()
      {
         return key;
      }
   }

   BlockStore(File path)
   {
      this.path = path;
      if (path == null)
      {
         memory = new Vector();
         freeBlocks = new BitSet();
      }
   }

   String key()
   {
      return path == null ? "" : path.getPath();
   }

   // opens the file for reading; a missing file is an empty store
   synchronized void open() throws IOException
   {
      if (file != null || path == null)
         return;
      if (!path.exists())
         return;
      if (!path.canRead())
         throw new NonReadableFileException(path.getPath());
      file = new RandomAccessFile(path, "r");
      writable = false;
      blockCount = (int)((file.length() + BLOCK_SIZE - 1) / BLOCK_SIZE);
      checkVersion();
   }

   // opens or creates the file for writing and finds its free blocks
   synchronized void create() throws IOException
   {
      if (path == null)
         return;
      if (readOnly)
         throw new NonWritableFileException(path.getPath());
      if (file != null && writable)
         return;
      close();
      File dir = path.getAbsoluteFile().getParentFile();
      if (dir != null && !dir.exists())
         dir.mkdirs();
      if (path.exists() && !path.canWrite())
         throw new NonWritableFileException(path.getPath());
      file = new RandomAccessFile(path, "rw");
      writable = true;
      blockCount = (int)((file.length() + BLOCK_SIZE - 1) / BLOCK_SIZE);
      checkVersion();
      findFreeBlocks();
   }

   synchronized void close() throws IOException
   {
      if (file != null)
         file.close();
      file = null;
      writable = false;
      if (path != null)
         freeBlocks = null;
   }

   // drops every block: the store is empty afterwards
   synchronized void clear() throws IOException
   {
      if (path == null)
      {
         memory.clear();
         freeBlocks.clear();
         return;
      }
      create();
      file.setLength(0);
      blockCount = 0;
      freeBlocks = new BitSet();
      markChanged();
   }

   synchronized byte[] read(int address) throws IOException
   {
      if (path == null)
         return address < memory.size() ? (byte[])memory.get(address) : null;
      if (file == null)
         open();
      if (file == null)
         return null;
      // another session may have made the file longer
      if (address >= blockCount && !writable)
         blockCount = (int)((file.length() + BLOCK_SIZE - 1) / BLOCK_SIZE);
      if (address >= blockCount)
         return null;
      byte[] block = new byte[BLOCK_SIZE];
      // a shared hold: no other session writes the file meanwhile
      Hold h = new Hold(key(), false);
      ResourceCache.acquire(h);
      int n;
      try
      {
         file.seek((long)address * BLOCK_SIZE);
         n = file.read(block);
      }
      finally
      {
         ResourceCache.release(h);
      }
      if (n <= 0)
         return null;
      return block;
   }

   synchronized void write(byte[] block, int address) throws IOException
   {
      if (path == null)
      {
         while (memory.size() <= address)
            memory.add(null);
         memory.set(address, block);
         return;
      }
      prepareWrite();
      file.seek((long)address * BLOCK_SIZE);
      file.write(block, 0, Math.min(block.length, BLOCK_SIZE));
      if (block.length < BLOCK_SIZE)
         file.write(new byte[BLOCK_SIZE - block.length]);
      if (address >= blockCount)
         blockCount = address + 1;
      markChanged();
   }

   // the first block of an empty store is 0, the root's
   synchronized int allocate() throws IOException
   {
      if (path != null)
         prepareWrite();
      int address = freeBlocks.nextSetBit(0);
      if (address >= 0)
      {
         freeBlocks.clear(address);
         return address;
      }
      if (path == null)
      {
         memory.add(null);
         return memory.size() - 1;
      }
      return blockCount++;
   }

   synchronized void free(int address) throws IOException
   {
      if (address < 0)
         return;
      if (path == null)
      {
         if (address < memory.size())
            memory.set(address, null);
         freeBlocks.set(address);
         return;
      }
      if (freeBlocks == null)
      {
         // a read-only base is not written: its blocks stay as they are
         if (readOnly)
            return;
         prepareWrite();
      }
      freeBlocks.set(address);
   }

   // makes the file writable before blocks are written
   synchronized void prepareWrite() throws IOException
   {
      if (path == null)
         return;
      if (file == null || !writable || freeBlocks == null)
         create();
   }

   void lock() throws IOException
   {
      lock(true);
   }

   // an exclusive hold writes, a shared one reads; this thread may take them again inside
   void lock(boolean exclusive) throws IOException
   {
      Stack holds = (Stack)held.get();
      if (holds == null)
      {
         holds = new Stack();
         held.set(holds);
      }
      Hold h = new Hold(key(), exclusive);
      ResourceCache.acquire(h);
      holds.push(h);
   }

   void unlock() throws IOException
   {
      Stack holds = (Stack)held.get();
      if (holds == null || holds.isEmpty())
         return;
      ResourceCache.release((Hold)holds.pop());
   }

   void markChanged()
   {
      mark = new Object();
      marks.put(key(), mark);
   }

   void markCurrent()
   {
      mark = marks.get(key());
   }

   boolean isCurrent()
   {
      return mark == marks.get(key());
   }

   boolean isHeld()
   {
      Stack holds = (Stack)held.get();
      return holds != null && !holds.isEmpty();
   }

   // the magic after the root's bytes in block 0 tells the format
   private void checkVersion() throws IOException
   {
      if (blockCount == 0)
         return;
      byte[] block = read(0);
      if (block == null)
         return;
      Int1 holder = new Int1(0);
      int end = PN.readSize(block, 0, holder) + holder.value;
      if (end + 3 >= BLOCK_SIZE)
         return;
      if ((block[end] & 0xff) < 192)
         throw new IncompatibleDataException(path.getPath());
      PN.readAddress(block, end, holder);
      if (holder.value != MAGIC)
         throw new IncompatibleDataException(path.getPath());
   }

   // every block that the root does not reach is free
   private void findFreeBlocks() throws IOException
   {
      BitSet used = new BitSet();
      if (blockCount > 0)
      {
         byte[] block = read(0);
         if (block != null)
         {
            used.set(0);
            Int1 holder = new Int1(0);
            int pos = PN.readSize(block, 0, holder);
            markUsed(block, pos, holder.value, used);
         }
      }
      freeBlocks = new BitSet();
      for (int i = 0; i < blockCount; i++)
         if (!used.get(i))
            freeBlocks.set(i);
   }

   // walks one packed node (see TreeNode2.compact) and marks the blocks it refers to
   private void markUsed(byte[] d, int pos, int size, BitSet used) throws IOException
   {
      if (size <= 0)
         return;
      Int1 holder = new Int1(0);
      int h = d[pos] & 0xff;
      if (h >= 192)
      {
         PN.readAddress(d, pos, holder);
         int address = holder.value;
         if (address >= blockCount || used.get(address))
            return;
         used.set(address);
         byte[] block = read(address);
         if (block == null)
            return;
         int start = PN.readSize(block, 0, holder);
         markUsed(block, start, holder.value, used);
         return;
      }
      if (h >= 128)
      {
         int p = pos + 1;
         int bits = 0;
         for (int b = 0; b < 4; b++)
            if ((h & 1 << b) != 0)
               bits |= (d[p++] & 0xff) << (b << 3);
         for (int i = 0; i < 32; i++)
         {
            if ((bits & 1 << i) == 0)
               continue;
            int start = PN.readSize(d, p, holder);
            int length = holder.value;
            markUsed(d, start, length, used);
            p = start + length;
         }
         return;
      }
      if (h >= 64)
      {
         int chain = (h & 0x1f) + 1;
         int keys = (chain * 5 + 7) / 8;
         markUsed(d, pos + 1 + keys, size - 1 - keys, used);
         return;
      }
      markUsed(d, pos + 1, size - 1, used);
   }
}
