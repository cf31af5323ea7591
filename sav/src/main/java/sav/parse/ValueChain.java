/*
 * Represents a sequence of small ints as a linked list behind a head node, and provides builders,
 * comparison, copying and in-place edits. The constructors fill the chain from byte or char arrays
 * under a mask, or split a number into fixed-width digits that readBits can join back together.
 * compareChains and sameAs order or test two chains by their digits, splitCommonPrefix and
 * copyDivergent find where two chains part, and tickCounter treats the chain as a counter. The
 * comparison and search methods start at the head's next node.
 */
package sav.parse;

// Singly linked chain of int values; the head node carries no digit of the chain itself
class ValueChain implements Cloneable
{
   // keys of the marks in a name: a blank, a $word, a quoted text, a number, the ':' between names
   static final int N_SPACE = 33;
   static final int N_PARAM = 34;
   static final int N_QUOTED = 36;
   static final int N_ORDINAL = 37;
   static final int N_SSPEC = 56;
   int value;
   ValueChain next;
   /**
    * The head takes v and each of the first len elements becomes one masked node. For example, a
    * mask of 0xFF turns the byte -1 into 255.
    */
   ValueChain(int v, byte[] a, int len, int mask)
   {
      value = v;
      ValueChain n = this;
      for (int i = 0; i < len; ++i)
      {
         n.next = new ValueChain(a[i] & mask);
         n = n.next;
      }
   }
   ValueChain(int v, char[] a, int len, int mask)
   {
      value = v;
      ValueChain n = this;
      for (int i = 0; i < len; ++i)
      {
         n.next = new ValueChain(a[i] & mask);
         n = n.next;
      }
   }
   // Splits l into digits of (mask, shift), most significant digit first
   ValueChain(long l, int mask, int shift)
   {
      value = -1;
      // Zero still yields a single 0 digit; a negative l skips the loop and leaves next null.
      if (l == 0)
      {
         next = new ValueChain(0);
         return;
      }
      ValueChain n = null;
      // Digits are taken from the low end and each one is pushed in front, which is what puts the
      // most significant first. Example: l = 300, mask 15, shift 4 yields 12, then 2, then 1,
      // giving the chain 1, 2, 12.
      while (l > 0)
      {
         ValueChain x = new ValueChain((int)l & mask);
         x.next = n;
         n = x;
         l = l >>> shift;
      }
      next = n;
   }
   /**
    * The same split for an int, with the same handling of zero and negative input.
    */
   ValueChain(int i, int mask, int shift)
   {
      value = -1;
      if (i == 0)
      {
         next = new ValueChain(0);
         return;
      }
      ValueChain n = null;
      while (i > 0)
      {
         ValueChain x = new ValueChain(i & mask);
         x.next = n;
         n = x;
         i = i >>> shift;
      }
      next = n;
   }
   ValueChain(int a)
   {
      value = a;
   }
   ValueChain()
   {
      value = -1;
   }
   /**
    * Clones each node down the chain, so the copy shares no nodes with the original.
    */
   public Object clone()
   {
      ValueChain r = null;
      try
      {
         r = (ValueChain)super.clone();
      }
      catch (CloneNotSupportedException e)
      {
         e.printStackTrace();
      }
      if (next != null)
         r.next = (ValueChain)next.clone();
      return r;
   }
   /**
    * Compares digit by digit after the heads. The identity check returns 0 when both chains end
    * together or reach a shared node. A chain that ends first sorts lower: 1,2 is below 1,2,0, and
    * 1,3 is above 1,2,5.
    */
   int compareChains(ValueChain p)
   {
      ValueChain a = this;
      ValueChain b = p;
      for (;;)
      {
         if (a.next == b.next)
            return 0;
         if ((a.next == null) && (b.next != null))
            return -1;
         if ((a.next != null) && (b.next == null))
            return 1;
         a = a.next;
         b = b.next;
         if (a.value < b.value)
            return -1;
         else if (a.value > b.value)
            return 1;
         // else continue
      }
   }
   /**
    * Copies this node and the nodes after it, stopping before limit; a null limit copies to the
    * end. The recursion depth grows with the number of nodes copied.
    */
   ValueChain copyUpTo(ValueChain limit)
   {
      ValueChain c = new ValueChain(value);
      if (next != limit)
      {
         if (next != null)
            c.next = next.copyUpTo(limit);
      }
      return c;
   }
   /**
    * Counts the nodes after this one, so a bare head has length 0.
    */
   int length()
   {
      int r = 0;
      ValueChain i = this;
      for (;;)
      {
         if (i.next == null)
            break;
         ++r;
         i = i.next;
      }
      return r;
   }
   /**
    * Skips the digits both chains share and points v1 and v2 at the first nodes where they differ,
    * sharing those nodes rather than copying them. Returns true when either chain runs out, false
    * when a digit differs. Example: 1,2,3 against 1,2,4 gives v1 at 3, v2 at 4 and false; 1,2
    * against 1,2,4 gives v1 empty, v2 at 4 and true.
    */
   boolean splitCommonPrefix(ValueChain v,
                             ValueChain v1,
                             ValueChain v2)
   {
      ValueChain v1i = this;
      ValueChain v2i = v;
      do
      {
         if (v2i.next == null || v1i.next == null)
         {
            v1.next = v1i.next;
            v2.next = v2i.next;
            return true;
         }
         if (v2i.next.value != v1i.next.value)
         {
            v1.next = v1i.next;
            v2.next = v2i.next;
            return false;
         }
         v2i = v2i.next;
         v1i = v1i.next;
      }
      while (true);
   }
   /**
    * Like splitCommonPrefix, but it also appends a fresh copy of each shared digit after v3. When
    * a digit differs it returns whether v3 has anything after it, so with a v3 that starts empty
    * the result is false only when the chains differ at their first digit.
    */
   boolean copyDivergent(ValueChain v, ValueChain v1,
                         ValueChain v2, ValueChain v3)
   {
      ValueChain v1i = this;
      ValueChain v2i = v;
      ValueChain v3i = v3;
      do
      {
         if ((v2i.next == null) || (v1i.next == null))
         {
            v1.next = v1i.next;
            v2.next = v2i.next;
            return true;
         }
         if (v1i.next.value != v2i.next.value)
         {
            v1.next = v1i.next;
            v2.next = v2i.next;
            return v3.next != null;
         }
         v3i.next = new ValueChain(v1i.next.value);
         v3i = v3i.next;
         v1i = v1i.next;
         v2i = v2i.next;
      }
      while (true);
   }
   /**
    * Copies the digits up to, but not including, the first one equal to lastValue into a new chain
    * with a -1 head. If lastValue never occurs, the whole chain is copied.
    */
   ValueChain prefixUntil(int lastValue)
   {
      ValueChain r = new ValueChain();
      ValueChain rn = r;
      ValueChain i = next;
      while (i != null && i.value != lastValue)
      {
         rn = rn.next = new ValueChain(i.value);
         i = i.next;
      }
      return r;
   }
   ValueChain last()
   {
      ValueChain r = this;
      while (r.next != null)
         r = r.next;
      return r;
   }
   /**
    * Adds one at the last digit and carries toward the front. A digit equal to maxValue wraps to 0
    * and returns true so the node before it adds one, and a smaller digit grows by one and stops
    * the carry. Example: 3,9 with maxValue 9 becomes 4,0. A node above maxValue that a carry
    * reaches appends a new digit 1 at the end instead of growing.
    */
   boolean tickCounter(int maxValue)
   {
      if (next != null)
         if (!next.tickCounter(maxValue))
            return false;
      if (value > maxValue)
      {
         ValueChain end = next.last();
         end.next = new ValueChain(1);
         return false;
      }
      if (value == maxValue)
      {
         value = 0;
         return true;
      }
      ++value;
      return false;
   }
   /**
    * Splices copies of the digits after s's head in right after this node, keeps the rest of this
    * chain behind them, and returns the last copy inserted. Example: 5 then 7, with s holding 1,2,
    * becomes 5,1,2,7 and returns the node holding 2.
    */
   ValueChain attachTail(ValueChain s)
   {
      ValueChain d = this;
      ValueChain ds = next;
      while (s.next != null)
      {
         s = s.next;
         d.next = new ValueChain(s.value);
         d = d.next;
      }
      d.next = ds;
      return d;
   }
   /**
    * True only when both chains have the same length and the same digits; the heads themselves are
    * not compared.
    */
   boolean sameAs(ValueChain p)
   {
      ValueChain a = this;
      ValueChain b = p;
      do
      {
         if (b.next == null)
         {
            if (a.next == null)
               return true;
            return false;
         }
         if (a.next == null)
            return false;
         if (b.next.value != a.next.value)
            return false;
         b = b.next;
         a = a.next;
      }
      while (true);
   }
   /**
    * Returns the first node after this one whose value is d, or null.
    */
   ValueChain findNext(int d)
   {
      ValueChain c = this;
      for (;;)
      {
         if (c.next == null)
            return null;
         c = c.next;
         if (c.value == d)
            break;
      }
      return c;
   }
   /**
    * Returns the node just before the first node valued d. The search starts at the second node
    * after this one, so a d directly after this node is never matched.
    */
   ValueChain findBefore(int d)
   {
      ValueChain c = this;
      for (;;)
      {
         if (c.next == null)
            return null;
         c = c.next;
         if (c.next == null)
            return null;
         if (c.next.value == d)
            break;
      }
      return c;
   }
   /**
    * Writes d's digits over this chain's digits in place. If this chain is shorter, the rest of d
    * is spliced on with attachTail; if it is longer, it is cut after the last digit written.
    * Either way the last node written is returned.
    */
   ValueChain overwriteFrom(ValueChain d)
   {
      ValueChain c = this;
      do
      {
         if (c.next == null)
            return c.attachTail(d);
         if (d.next == null)
         {
            c.next = null;
            return c;
         }
         c = c.next;
         d = d.next;
         c.value = d.value;
      }
      while (true);
   }
   /**
    * Joins the digits after the head into an int, shift bits per digit, stopping at the first
    * digit larger than mask. Example: 1,2,12 with mask 15 and shift 4 gives 300, the reverse of
    * the splitting constructor.
    */
   int readBits(int mask, int shift)
   {
      ValueChain yn = this;
      int y = 0;
      while (yn.next != null && yn.next.value <= mask)
      {
         yn = yn.next;
         y <<= shift;
         y |= yn.value;
      }
      return y;
   }
}
