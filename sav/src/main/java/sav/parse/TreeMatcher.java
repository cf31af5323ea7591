/*
 * Matches a pattern tree against a source tree, creating missing source children as it goes, and
 * records in changed whether anything was added. matchNode dispatches the work: an empty pattern
 * yields false, an empty source node is filled by matchNewNode, and otherwise matchInternal
 * reconciles the two. Both fill methods walk the pattern's children with a NodeCursor set to lo
 * and recurse for each child. Where the pattern node matches lo and hi, they call matchReturn to
 * attach entries from items. All of this runs from the constructor through initialize.
 */
package sav.parse;

import java.io.IOException;

import sav.outfit.DataList;

class TreeMatcher {
    TreeMatcher(TreeNode2 s, TreeNode2 p, int lo, int hi, DataList items) throws IOException {
        src = s;
        pat = p;
        this.lo = lo;
        level = 64;
        this.hi = hi;
        buffer = s.owner;
        this.items = items;
        // The ItemBatch shares items and is installed as the listener on every cursor this matcher
        // creates.
        helper = new ItemBatch(this, items);
        initialize();
    }

    boolean matchInternal(TreeNode2 curr, TreeNode2 p) throws IOException {
        // A kind-1 pattern whose firstIndex equals the source level is stepped through to its
        // child at that level instead of being matched directly.
        if (p.kind == 1 && p.firstIndex == curr.level)
            return matchNode(curr, p.childAt(curr.level));
label0:
        {
            // With equal flagBits the code falls through to the child walk. A source with more
            // flagBits is matched under its child at p.level, which is created if absent. A source
            // with fewer flagBits is pushed down a level first.
            if (curr.flagBits >= p.flagBits) {
                if (curr.flagBits <= p.flagBits)
                    break label0;
                TreeNode2 memberNode = curr.childAt(p.level);
                if (memberNode == null) {
                    memberNode = new TreeNode2(buffer, curr.level);
                    curr.putChild(p.level, memberNode);
                }
                return matchNode(memberNode, p);
            }
            curr.pushDown(curr.level);
        }
        // For a node keyed 37, depths are aligned first. A shallower source is pushed down by the
        // difference, so depth 2 against 5 pushes down 3. A deeper source is advanced by the
        // difference and matched there.
        if (curr.key == 37) {
            int childNum = curr.depth();
            int depth = p.depth();
            if (childNum < depth)
                curr.pushDownN(depth - childNum);
            else
            if (childNum > depth)
                return matchNode(curr.advanceN(childNum - depth), p);
        }
        NodeCursor iter = new NodeCursor(p, lo);
        iter.end = curr;
        iter.setListener(helper);
        boolean matched = false;
        do {
            if (!iter.hasNext())
                break;
            TreeNode2 child = iter.nextNode();
            TreeNode2 memberNode = curr.childAt(child.key);
            // A child missing from the source is created and filled. If that yields no match, it
            // is removed again, so failed attempts leave no empty children.
            if (memberNode == null) {
                memberNode = new TreeNode2(buffer, curr.level);
                curr.putChild(child.key, memberNode);
                if (tryInLevel(memberNode, child))
                    matched = true;
                else
                    curr.removeChildAt(child.key);
            } else {
                // The |= keeps matched true once any child has matched, and every remaining child
                // is still visited.
                matched |= matchNode(memberNode, child);
            }
        } while (true);
        if (p.isMatch(lo, hi))
            matched |= matchReturn(iter, curr);
        return matched;
    }

    boolean matchNewNode(TreeNode2 curr, TreeNode2 p) throws IOException {
        if (p.kind == 1 && p.firstIndex == curr.level)
            return matchNode(curr, p.childAt(curr.level));
        NodeCursor iter = new NodeCursor(p, lo);
        iter.end = curr;
        iter.setListener(helper);
        boolean matched = false;
        do {
            if (!iter.hasNext())
                break;
            TreeNode2 child = iter.nextNode();
            // The source has no children here, so each pattern child gets a fresh node without a
            // lookup.
            TreeNode2 memberNode = new TreeNode2(buffer, curr.level);
            curr.putChild(child.key, memberNode);
            if (tryInLevel(memberNode, child))
                matched = true;
            else
                curr.removeChildAt(child.key);
        } while (true);
        if (p.isMatch(lo, hi))
            matched |= matchReturn(iter, curr);
        return matched;
    }

    boolean matchReturn(NodeCursor iter, TreeNode2 where) throws IOException {
        // The result of appendEmpty seeds the return flag, and each attach below can only raise
        // it.
        boolean flag = where.appendEmpty();
        for (Expression item = (Expression) items.getFirst(); items.hasCurrent(); item = (Expression) items.getNext()) {
            int type = items.getType();
            // A null entry in items attaches a fresh child under key 57 if none is there, and
            // gives that child an empty entry.
            if (item == null) {
                TreeNode2 child = new TreeNode2();
                flag |= where.attachChildIfAbsent(57, child);
                child.appendEmpty();
            } else if (item.hasStarted()) {
                flag |= where.setChildPath(type, item.current, item.currentNode, item.limit, item.flags, item.mode);
                Pool.recycle(iter.flags, where, ((ItemBatch) iter.listener).items);
            }
        }

        return flag;
    }

    // matches into an existing node, or fills it fresh when it has no children yet
    boolean matchNode(TreeNode2 curr, TreeNode2 p) throws IOException {
        if (p.loadChildCount() == 0)
            return false;
        if (curr.loadChildCount() == 0)
            return matchNewNode(curr, p);
        return matchInternal(curr, p);
    }

    boolean tryInLevel(TreeNode2 curr, TreeNode2 p) throws IOException {
        if (p.loadChildCount() == 0)
            return false;
        curr.loadChildCount();
        return matchNewNode(curr, p);
    }

    void initialize() throws IOException {
        // The source is checked against the pattern before any children are created, and the
        // top-level result becomes changed.
        src.ensureCompatible(pat);
        changed = matchNode(src, pat);
    }

    TreeNode2 pat;
    TreeNode2 src;
    DataList items;
    ItemBatch helper;
    boolean changed;
    int level;
    Buffer buffer;
    int lo;
    int hi;
}
