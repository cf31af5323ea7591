package sav.parse;

import sav.outfit.Int1;

/**
 * Packing of node sizes and block addresses, and the limits of names.
 * A size takes one byte up to 127, otherwise two bytes whose first has its top bit set.
 * A block address takes four bytes, big-endian, whose first has its two top bits set.
 */
class PN
{
   static final int MAX_NAME_LENGTH = 255;
   static final int MAX_NUMBER_LENGTH = 10;
   static final Expression aNull = new Expression();

   static int readSize(byte[] d, int pos, Int1 holder)
   {
      int b = d[pos++] & 0xff;
      if (b < 128)
      {
         holder.value = b;
         return pos;
      }
      holder.value = ((b & 0x7f) << 8) | (d[pos++] & 0xff);
      return pos;
   }

   static int writeSize(int size, byte[] d, int pos)
   {
      if (size <= 127)
      {
         d[pos++] = (byte)size;
         return pos;
      }
      d[pos++] = (byte)(0x80 | (size >> 8));
      d[pos++] = (byte)size;
      return pos;
   }

   static void readAddress(byte[] d, int pos, Int1 holder)
   {
      holder.value = ((d[pos] & 0x3f) << 24) | ((d[pos + 1] & 0xff) << 16)
            | ((d[pos + 2] & 0xff) << 8) | (d[pos + 3] & 0xff);
   }

   static int writeAddress(int address, byte[] d, int pos)
   {
      d[pos++] = (byte)(0xc0 | ((address >>> 24) & 0x3f));
      d[pos++] = (byte)(address >>> 16);
      d[pos++] = (byte)(address >>> 8);
      d[pos++] = (byte)address;
      return pos;
   }
}
