/*
 * Keeps a list of levels with a count on each node. add appends a node every time, while
 * addOrIncrement first adds one to the count of a node whose level matches. removeValue lowers a
 * matching count and unlinks the node once its count is one or less, and removeCountFrom trims the
 * tail node off another list. size and toArray walk the chain from head on every call, so each
 * call costs a full traversal.
 */
package unnamed;

/**
 * Singly linked list of UpgradeStats chained through next. level is matched as the key and
 * stats[0] holds the count.
 */
public final class CountedNodeSet {
    /**
     * Null means the list is empty, which size reports as 0.
     */
    private UpgradeStats head;

    /** Drops the last node of the other list when that list has more than one node. */
    public final void removeCountFrom(CountedNodeSet other) {
        UpgradeStats node;
        // other must have a head, because its next is read at once; a list with a single node is
        // returned untouched.
        if ((node = other.head.next) == null) {
            return;
        } else {
            if (node == null) {
                if (node.stats[0] > 0) {
                    node.stats[0]--;
                }

                this.head = this.head.next;
            } else {
                // previous trails node by one step, so when node reaches the last element previous
                // is its predecessor; for A -> B -> C the walk ends with node C and previous B.
                UpgradeStats previous = other.head;

                while (node.next != null) {
                    node = node.next;
                    previous = previous.next;
                }

                if (node.stats[0] > 0) {
                    node.stats[0]--;
                }

                // node.next is null here, so this cuts the tail node off other, and the count
                // lowered above belongs to the node being dropped.
                previous.next = node.next;
            }

        }
    }

    /** Decrements the count of the matching node, unlinking it when the count would drop to zero. */
    public final boolean removeValue(int item) {
        try {
            if (this.head == null) {
                return false;
            } else if (this.head.level == item) {
                // A head with a count above one is only decremented; a count of one or less
                // removes the head outright.
                if (this.head.stats[0] > 1) {
                    this.head.stats[0]--;
                    return true;
                } else {
                    this.head = this.head.next;
                    return true;
                }
            } else {
                UpgradeStats node = this.head.next;
                UpgradeStats previous = this.head;

                // An item that is not in the list walks node off the end, and reading level on
                // null throws; the catch below turns that into a printed trace and false.
                while (node.level != item) {
                    node = node.next;
                    previous = previous.next;
                }

                if (node == null) {
                    return false;
                } else {
                    // Same rule as for the head: a count above one is lowered, otherwise the node
                    // is spliced out through previous.
                    if (node.stats[0] > 1) {
                        node.stats[0]--;
                    } else {
                        previous.next = node.next;
                    }

                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Appends a fresh node at the tail even when a node with the same level already exists, and
     * increments its count once.
     */
    public final void add(byte extra, byte value) {
        UpgradeStats node;
        if (this.head == null) {
            this.head = new UpgradeStats(extra, value);
            this.head.stats[0]++;
        } else {
            for (node = this.head; node.next != null; node = node.next) {
            }

            node.next = new UpgradeStats(extra, value);
            node.next.stats[0]++;
        }
    }

    /**
     * Adds one to the first node whose level equals value; otherwise the node built up front is
     * linked after the last node with its count incremented. size() is recomputed on every pass of
     * the loop and walks the whole list each time.
     */
    public final boolean addOrIncrement(byte extra, byte value) {
        UpgradeStats created = new UpgradeStats(extra, value);
        if (this.size() == 0) {
            this.head = created;
            this.head.stats[0]++;
            return true;
        }

        UpgradeStats node = this.head;
        for (int index = 0; index < this.size(); ++index) {
            if (node.level == value) {
                node.stats[0]++;
                return true;
            }

            if (node.next == null) {
                node.next = created;
                created.stats[0]++;
                return true;
            }

            node = node.next;
        }

        return false;
    }

    /**
     * Collects each node's level in list order; the array length comes from a separate size()
     * walk.
     */
    public final int[] toArray() {
        int[] values = new int[this.size()];
        UpgradeStats node = this.head;

        for (int index = 0; index < this.size(); ++index) {
            values[index] = node.level;
            node = node.next;
        }

        return values;
    }

    public final int size() {
        int count;
        if (this.head == null) {
            count = 0;
            return count;
        } else {
            UpgradeStats node = this.head.next;
            count = 1;

            while (node != null) {
                node = node.next;
                ++count;
            }

            return count;
        }
    }
}
