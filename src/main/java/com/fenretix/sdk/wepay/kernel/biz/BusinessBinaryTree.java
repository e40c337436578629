/*
 * Keeps business nodes in a linked binary tree. A branch is a chain of right links, and a left
 * child starts a new branch beneath its parent. Lookups search the tree pre-order with a
 * predicate, and the insert, remove, replace and push methods find their target that way before
 * relinking the parent, left and right fields. Each structural change increments modCount, which
 * queue and NextPrevItr check to detect changes made while they read. queue returns nodes in
 * reverse in-order, so its head is the last in-order node, which peek, poll and push fall back to.
 */
package com.fenretix.sdk.wepay.kernel.biz;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.fenretix.utils.function.Function;

import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Spliterator;
import java.util.function.Consumer;

/**
 * 管理业务父子依赖的数据结构
 */
public class BusinessBinaryTree<E extends BusinessBinaryTree.Node> implements Iterable<E> {
    public transient volatile     Node root;
    /**
     * Counts structural changes; queue and the iterator compare it with a snapshot taken before
     * they read the tree.
     */
    public transient              int  modCount = 0;

    public BusinessBinaryTree(E root) {
        this.root = root;
    }

    @SuppressWarnings("unchecked")
    public BusinessBinaryTree(Collection<E> c) {
        // Copies the collection so that the chain-building constructor empties the copy, not the
        // caller's collection.
        this(new LinkedList<>(c));
    }

    /**
     * 初始化树的构造方法
     *
     * @param list {@link Node}的链表
     */
    public BusinessBinaryTree(LinkedList<E> list) {
        // Builds a right-leaning chain: the first node becomes the root and each later node the
        // right child of the one before. The list is emptied as it goes, and a null element ends
        // the loop early.
        Node node = null;
        while (list.peekFirst() != null) {
            Node tail = list.pollFirst();
            if (root == null) {
                this.root = tail;
                modCount++;
            } else {
                attach(node, tail, true);
            }
            node = tail;
        }
    }

    public static Node rootOf(BusinessBinaryTree t) {
        return t.root;
    }

    public final int heightOf(Node node) {
        // Counts the nodes on the longest downward path, so an empty tree has height 0 and a lone
        // root has height 1.
        return node == null ? 0 : Math.max(heightOf(node.getLeftChild()), heightOf(node.getRightChild())) + 1;
    }


    public final int sizeOf(Node node) {
        if (node != null) return (sizeOf(node.left) + 1) + sizeOf(node.right);
        return 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void forEach(@NonNull Consumer<? super E> action) {
        // Visits nodes in reverse in-order, because queue pushes each node to the front; the
        // iterator uses the opposite order.
        queue(root).forEach(action);
    }

    @NonNull
    @Override
    public Spliterator<E> spliterator() {
        throw new RuntimeException("This feature is not yet available.");
    }

    public int height() {
        return heightOf(root);
    }

    public int size() {
        return sizeOf(root);
    }

    /**
     * 获取树中首个匹配节点
     *
     * @param function 要查找的条件
     * @return <ul>
     * <li>如果有匹配 则返回匹配的首个节点</li>
     * <li>没有返回空</li>
     * </ul>
     */
    public E get(Function<E, Boolean> function) {
        // findNode tests a node before its left subtree and then its right subtree, so the first
        // match in that pre-order wins.
        return (E) findNode(root, function);
    }

    /**
     * 获取树中首个匹配节点开始的分支
     *
     * @param function 要查找的条件
     * @return <ul>
     * <li>如果有匹配 则返回匹配的首个节点开始的分支</li>
     * <li>没有返回空</li>
     * </ul>
     */
    public LinkedList<E> getBranchList(@NonNull Function<E, Boolean> function) {
        // Climbs from the match through right links to the node that starts its branch, then
        // collects that node and each right descendant. push puts each at the front, so for a
        // right chain A, B, C matching C the result is C, B, A.
        Node node = get(function);
        if (node != null) {
            while (node.parent != null && node.parent.left != node) node = node.parent;
            LinkedList<E> ret = new LinkedList<>(Collections.singletonList((E) node));
            while ((node = node.right) != null) ret.push((E) node);
            return ret;
        }
        return null;
    }

    /**
     * 获取根左支上的某个节点节点开始的分支
     *
     * @param function 要查找的条件
     * @return <ul>
     * <li>如果有匹配 则返回匹配的根左支上的某个节点节点开始的分支</li>
     * <li>没有返回长度为0的list</li>
     * <li>如果节点为空则返回空</li>
     * </ul>
     */
    public LinkedList<E> getLeftBranchList(@NonNull Function<E, Boolean> function) {
        // Same climb as getBranchList; stopping at the root means the match is on the root's own
        // branch and an empty list is returned, while null means nothing matched.
        Node node = get(function);
        if (node != null) {
            while (node.parent != null && node.parent.left != node) node = node.parent;
            if (node.parent != null) {
                LinkedList<E> ret = new LinkedList<>(Collections.singletonList((E) node));
                while ((node = node.right) != null) ret.push((E) node);
                return ret;
            } else return new LinkedList<>();
        }
        return null;
    }

    /**
     * 获取树的根节点
     *
     * @return <ul>
     * <li>如果树不为空 则返回根节点</li>
     * <li>为空 返回空</li>
     * </ul>
     */
    public E getWithRoot() {
        return root != null ? (E) root : null;
    }

    /**
     * 在匹配节点与其子节点之间插入节点
     *
     * @param toRight  为true时插入到右子，否则插入到左子
     * @param node     要插入的节点
     * @param function 要查找的节点的条件
     * @return 找到匹配节点返回true，否则返回false
     */
    public synchronized boolean insert(boolean toRight, Node node, @NonNull Function<E, Boolean> function) {
        // An occupied slot is taken by the new node, and the previous child moves under it on the
        // same side. For example, inserting N to the right of T whose right child is R gives T,
        // then N, then R.
        E target = get(function);
        if (target == null)
            return false;
        if (toRight) {
            Node rightChild = target.getRightChild();
            if (rightChild == null) {
                target.right = node;
                node.parent = target;
                modCount++;
                return true;
            }
            rightChild.parent = node;
            node.right = rightChild;
            target.right = node;
            node.parent = target;
        } else {
            Node leftChild = target.getLeftChild();
            if (leftChild == null) {
                target.left = node;
                node.parent = target;
                modCount++;
                return true;
            }
            leftChild.parent = node;
            node.left = leftChild;
            target.left = node;
            node.parent = target;
        }
        modCount++;
        return true;
    }

    /**
     * 以新节点替换根节点，新节点接管原根节点的子节点
     *
     * @param node 新的根节点
     * @return 总是返回true
     */
    public synchronized boolean insertToRoot(Node node) {
        // An empty tree just takes node as root. Otherwise node adopts both children of the old
        // root, their parent links move to it, and the old root leaves the tree.
        if (this.root == null) {
            this.root = node;
            return true;
        }
        node.left = this.root.left;
        node.right = this.root.right;
        if (node.left != null) node.left.parent = node;
        if (node.right != null) node.right.parent = node;
        this.root.parent = null;
        this.root = node;
        modCount++;
        return true;
    }

    /**
     * 删除树中匹配节点（保留剩余结构）
     *
     * @param e 要删除的节点的条件
     * @return <ul>
     * <li>如果存在匹配节点 则返回返回匹配的节点</li>
     * <li>不存在返回空</li>
     * </ul>
     */
    public synchronized E remove(@NonNull Function<E, Boolean> e) {
        // Unlinking the match from its parent removes its whole subtree too, and the returned node
        // still references its children; matching the root empties the tree.
        Node node = get(e);
        if (node != null) {
            if (node.parent == null) root = null;
            else if (node.parent.left == node) node.parent.left = null;
            else node.parent.right = null;
            modCount++;
            return (E) node;
        } else {
            return null;
        }
    }

    /**
     * 清空整棵树
     */
    public synchronized void removeAll() {
        // Only the root's links are cleared; modCount is bumped even when the tree was already
        // empty.
        if (root != null) {
            root.parent = null;
            root.left = null;
            root.right = null;
            root = null;
        }
        modCount++;
    }

    /**
     * 删除匹配节点所在的根左支分支
     *
     * @param e 要删除的根左支上的节点的条件
     * @return <ul>
     * <li>如果存在匹配的节点 则返回被删除分支的起始节点</li>
     * <li>不存在返回空</li>
     * </ul>
     */
    public synchronized E removeLeftBranch(@NonNull Function<E, Boolean> e) {
        // Climbs to the branch start as getBranchList does, cuts it from its parent's left link
        // and returns it with its subtree; a match on the root's own branch returns null and
        // changes nothing.
        Node node = get(e);
        if (node != null) {
            while (node.parent != null && node.parent.left != node) node = node.parent;
            if (node.parent != null) {
                Node ret = node.parent.left;
                node.parent.left = null;
                modCount++;
                return (E) ret;
            }
        }
        return null;
    }

    /**
     * 先替换再添加（保留剩余结构）
     *
     * @param e         首个节点用于替换匹配节点，其余节点依次添加
     * @param leftChild 为true时首个添加的节点连接到右子，否则连接到左子
     * @param function  要替换的节点的条件
     */
    public synchronized boolean replace(Collection<E> e, boolean leftChild, Function<E, Boolean> function) {
        // The first element replaces the match. The rest are pushed with the same predicate on the
        // updated tree, so if the replacement does not satisfy it they attach under the last
        // in-order node.
        LinkedList<E>  list  = new LinkedList<>(e);
        replace(list.poll(), function);
        return push(list, leftChild, function);
    }
    public synchronized E replace(Node e, @NonNull Function<E,Boolean> success){
        E node = get(success);
        if (node == null)
            return  null;
        // The replacement takes the matched node's parent slot and both its children.
        Node parent = node.parent;
        if (parent == null){
            root = e;
        }else if (parent.left == node){
            parent.left = e;
        }else
            parent.right = e;
        e.parent = parent;
        e.left = node.left;
        e.right = node.right;
        if (e.left != null) e.left.parent = e;
        if (e.right != null) e.right.parent = e;
        modCount++;
        return node;
    }

    /**
     * 在树的叶子中提取出一条分支
     *
     * @return <ul>
     * <li>如果存在叶子 则返回一条分支</li>
     * <li>不存在返回空</li>
     * </ul>
     */
    public E poll() {
        // The last in-order node has no right child but may take a left subtree with it when
        // detached.
        E peek = peek();
        if (peek != null) {
            Node parent = peek.getParent();
            if (parent == null) root = null;
            else if (parent.left == peek) parent.left = null;
            else parent.right = null;
            modCount++;
        }
        return peek;
    }

    /**
     * 获取中序遍历中的最后一个节点
     *
     * @return <ul>
     * <li>如果树不为空 则返回该节点</li>
     * <li>为空 返回空</li>
     * </ul>
     */
    public E peek() {
        LinkedList<E> queue = queue(root);
        return queue.peek();
    }

    /**
     * inOrder never changes modCount, so a mismatch here means the tree was changed elsewhere
     * during the traversal.
     */
    public LinkedList<E> queue(Node root) {
        int        expectedModCount = modCount;
        LinkedList<E> arrayList        = new LinkedList<>();
        inOrder(root, arrayList);
        if (modCount != expectedModCount)
            throw new ConcurrentModificationException();
        return arrayList;
    }

    /**
     * 中序遍历，结果以逆序记录
     *
     * @param node  {@link Node}
     * @param queue 遍历列表的记录
     */
    public final void inOrder(Node node, LinkedList<E> queue) {
        if (node == null) return;
        inOrder(node.getLeftChild(), queue);
        // Pushing to the front reverses the order: a root B with left A and right C yields C, B,
        // A.
        queue.push((E) node);
        inOrder(node.getRightChild(), queue);
    }

    /**
     * 将节点依次连接到匹配节点下（无匹配时连接到{@link #peek()}的节点）
     *
     * @param tree 要被连接的节点
     * @param left 为true时首个节点连接到右子，否则连接到左子
     * @return 总是返回true
     */
    public synchronized boolean push(Collection<E> tree, boolean left, Function<E, Boolean> function) {
        return push(new LinkedList<>(tree), left, function);
    }

    /**
     * Falls back to peek when nothing matches. The first node attaches to the found node on the
     * side set by left (true means the right child), and each later node becomes the right child
     * of the one before. For example, A, B, C with left false give match.left = A, A.right = B and
     * B.right = C.
     */
    public synchronized boolean push(LinkedList<E> tree, boolean left, Function<E, Boolean> function) {
        Node node;
        if ((node = get(function)) == null) {
            node = peek();
        }
        while (tree.peekFirst() != null) {
            Node tail = tree.pollFirst();
            attach(node, tail, left);
            node = tail;
            left = true;
        }
        return true;
    }

    /**
     * 树和节点相连接
     *
     * @param branch 要被连接的节点
     * @param left   为true时连接到右子，否则连接到左子
     * @return <ul>
     * <li>连接成功返回true</li>
     * <li>连接失败（当前树为空）返回false</li>
     * </ul>
     */
    public synchronized boolean push(Node branch, boolean left) {
        // Attaches branch under the last in-order node; on an empty tree peek is null and false is
        // returned.
        return attach(peek(), branch, left);
    }

    /**
     * Climbs right links to the branch start and reports whether that node is a left child, that
     * is whether the node lies off the root's own branch.
     */
    public boolean isLeftBranch(Node branch) {
        if (branch == null) return false;
        while (branch.parent != null && branch.parent.left != branch)
            branch = branch.parent;
        return branch.parent != null;
    }

    public boolean isLeftBranchRoot(Node branch) {
        if (branch == null) return false;
        return branch.parent != null && branch.parent.left == branch;
    }

    public final Node findNode(Node node, Function<E, Boolean> function) {
        if (node != null) {
            if(function == null){
                return null;
            }
            if (function.apply(((E) node)))
                return node;
            Node node1 = findNode(node.getLeftChild(), function);
            return node1 != null ? node1 : findNode(node.getRightChild(), function);
        }
        return null;
    }

    @NonNull
    @Override
    public NextPrevIterator<E> iterator() {
        return new NextPrevItr();
    }

    public interface NextPrevIterator<E> extends Iterator<E> {
        boolean hasPrev();

        E prev();

        E peek();

        E peekNext();

        E peekPrev();
    }

    /**
     * left true sets the right link and false the left one; a child already in that slot is
     * replaced, not detached.
     */
    public final synchronized boolean attach(Node top, Node tail, boolean left) {
        if (top != null) {
            if (left) top.right = tail;
            else top.left = tail;
            tail.parent = top;
            modCount++;
            return true;
        }
        return false;
    }

    public class NextPrevItr implements NextPrevIterator<E> {
        /**
         * Holds a snapshot in in-order, made by reversing queue, so later tree changes do not
         * alter items but are caught by the modCount checks.
         */
        public final Object[] items;
        /**
         * Field initializers run before the constructor body, so size is counted from the tree as
         * it stands at creation.
         */
        public       int      size           = size();
        /**
         * next pre-increments, so with three items it returns indices 0, 1, 2 and then hasNext is
         * false; hasPrev needs a cursor of at least 1.
         */
        public       int      cursor         = -1;
        public       int      expectedModCount = modCount;

        public NextPrevItr() {
            LinkedList<E> tmp = queue(rootOf(BusinessBinaryTree.this));
            Collections.reverse(tmp);
            items = tmp.toArray();
        }

        @Override
        public boolean hasNext() {
            return cursor + 1 < size;
        }

        @Override
        public boolean hasPrev() {
            return cursor - 1 > -1;
        }

        @Override
        public E prev() {
            if (modCount != expectedModCount)
                throw new ConcurrentModificationException();
            // There is no bounds check here, so hasPrev must be true before calling prev.
            return (E) items[--cursor];
        }

        @Override
        public E peek() {
            if (modCount != expectedModCount)
                throw new ConcurrentModificationException();
            if (cursor > -1 && cursor < size)
                return (E) items[cursor];
            else
                return null;
        }

        @Override
        public E peekNext() {
            if (modCount != expectedModCount)
                throw new ConcurrentModificationException();
            if (hasNext()) {
                return (E) items[cursor + 1];
            }else
                return null;
        }

        @Override
        public E peekPrev() {
            if (modCount != expectedModCount)
                throw new ConcurrentModificationException();
            if (hasPrev()) {
                return (E) items[cursor - 1];
            } else return null;
        }

        @Override
        public E next() {
            if (modCount != expectedModCount)
                throw new ConcurrentModificationException();
            return (E) items[++cursor];
        }
    }

    public static class Node {
        public transient Node parent;
        public transient Node left;
        public transient Node right;

        public Node getParent() {
            return parent;
        }

        public Node getLeftChild() {
            return left;
        }

        public Node getRightChild() {
            return right;
        }
    }
}
