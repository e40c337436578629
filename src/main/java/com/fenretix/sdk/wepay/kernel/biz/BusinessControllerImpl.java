/*
 * Drives a sequence of business steps held in a BusinessBinaryTree of BusinessNode: a cursor
 * iterator walks the tree, and each step it stops on has its RegisterService registered with this
 * controller and told to handle the business. Public mutations and moves go through postOrRun,
 * which runs them on the handler's looper thread. Structural changes rebuild the cursor from the
 * tree, and dispose finishes the activities of all steps and empties the tree.
 */
package com.fenretix.sdk.wepay.kernel.biz;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.utils.DebugLogUtils;
import com.fenretix.utils.extentions.ListX;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

final class BusinessControllerImpl implements BusinessController {
    /**
     * Holds every pending business node; each private helper returns early when it is null.
     */
    public final BusinessBinaryTree<BusinessNode> tree;
    /**
     * Cursor used by advance and retreat. It is rebuilt after structural changes and set to null
     * by finishAllBusiness, which makes hasNextBusiness and hasPrevBusiness return false.
     */
    public BusinessBinaryTree.NextPrevIterator<BusinessNode> iterator;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the controller; postOrRun compares against that looper.
     */
    public final Handler handler = new Handler();

    public BusinessControllerImpl() {
        throw new UnsupportedOperationException("BusinessControllerImpl can not be instantiated");
    }

    public BusinessControllerImpl(@NonNull Collection<BusinessNode> nodes) {
        this.tree = new BusinessBinaryTree<>(nodes);
        this.iterator = tree.iterator();
        // Starts the first business right away; when constructed on the handler's thread this runs
        // synchronously inside the constructor.
        nextBusiness(null);
    }

    public BusinessControllerImpl(@NonNull BusinessBinaryTree<BusinessNode> tree) {
        this.tree = tree;
        this.iterator = tree.iterator();
        nextBusiness(null);
    }

    /**
     * 跳过身份证拍照界面
     */
    private void skipIdCardNode() {
        if (tree == null) return;
        // Marks the ID-card photo node so that advance and retreat pass over it instead of
        // handling it.
        BusinessNode idCardNode = tree.get(node -> node.getEvokeCode() == EvokeCode.AUTH_IDCARD_PIC);
        if (idCardNode != null) idCardNode.setSkipNode(true);
    }

    /**
     * 从这个分支之后的业务都更新数据
     *
     * @param fromCode 从这个分支
     * @param evoke    更新的数据
     */
    private void updateFromBranchOnward(EvokeCode fromCode, EvokeData evoke) {
        if (tree == null) return;
        boolean notified = false;
        Iterator<BusinessNode> iterator = tree.iterator();
        while (iterator.hasNext()) {
            BusinessNode next = iterator.next();
            // Once a node with fromCode is met the flag stays true, so that node and every later
            // one in iterator order get evoke. For example, order A, B, C with fromCode B updates
            // B and C, and a code not in the tree updates nothing. Immutable nodes ignore
            // setEvoke.
            if (!notified) notified = fromCode == next.getEvokeCode();
            if (notified) next.setEvoke(evoke);
        }
    }

    private void removeBusinessByCode(EvokeCode code) {
        if (tree == null) return;
        tree.remove(node -> node.getEvokeCode() == code);
        // A fresh iterator is needed because removal changes the tree the old cursor walked.
        this.iterator = tree.iterator();
    }

    private void finishAllBusiness() {
        if (tree == null) return;
        Iterator<BusinessNode> iterator = this.tree.iterator();
        ArrayList<Class> classArrayList = new ArrayList<>();
        while (iterator.hasNext()) {
            Class[] classes = iterator.next().getEvokeCode().getClasses();
            classArrayList.addAll(Arrays.asList(classes));
        }
        // The activities of every step are finished in one call; a code that appears in several
        // nodes contributes its classes once per node.
        WbxContext.getInstance().finishActivity(classArrayList.toArray(new Class[0]));
        this.tree.removeAll();
        // With no cursor, hasNextBusiness is false, so later nextBusiness calls do nothing until a
        // push sets a new cursor.
        this.iterator = null;
    }

    /**
     * 从 tree 中找到符合条件的 nodes,
     * 并更新每一个 node，将数据设置为 evoke
     */
    private void setEvokeOnMatchingNodes(EvokeCode code, EvokeData evoke) {
        if (tree == null) return;
        Iterator<BusinessNode> iterator = this.tree.iterator();
        while (iterator.hasNext()) {
            BusinessNode node = iterator.next();
            if (code == node.getEvokeCode()) node.setEvoke(evoke);
        }
    }

    /**
     * @param pushed 后续入栈
     */
    @Override
    public void push(Collection<EvokeCode> pushed, EvokeData data, EvokeCode root, boolean replaceAll) {
        // Only rebuilds the tree and cursor; nothing is started until nextBusiness is called.
        postOrRun(() -> pushBusinesses(pushed, data, root, replaceAll));
    }

    @Override
    public BusinessBinaryTree.NextPrevIterator<BusinessNode> getBusinessIterator() {
        // Hands out tree.iterator() rather than the internal cursor field.
        return null == this.tree ? null : this.tree.iterator();
    }

    @Override
    public void dispose() {
        postOrRun(this::finishAllBusiness);
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * @param code 分支下面所有业务
     */
    @Override
    public void updateBranchEvokeData(EvokeCode code, EvokeData data) {
        postOrRun(() -> updateBranchEvoke(code, data));
    }

    /**
     * @param code 多次出现的业务，同一个数据
     */
    @Override
    public void updateEvokeDataOnEvokeCode(EvokeCode code, EvokeData data) {
        postOrRun(() -> setEvokeOnMatchingNodes(code, data));
    }

    @Override
    public void updateEvokeDataWithEvokeCode(EvokeCode code, EvokeData data) {
        postOrRun(() -> updateFromBranchOnward(code, data));
    }

    @Override
    public void updateAllEvokeData(EvokeData evoke) {
        postOrRun(() -> updateRootEvoke(evoke));
    }

    @Override
    public void removeLeftBranchBusiness(EvokeCode leftRoot, List<EvokeCode> keepCodes) {
        postOrRun(() -> finishLeftBranch(leftRoot, keepCodes));
    }

    @Override
    public void removeBusiness(EvokeCode code) {
        postOrRun(() -> removeBusinessByCode(code));
    }

    @Override
    public void nextBusiness() {
        nextBusiness(null);
    }

    @Override
    public void nextBusiness(EvokeCode code) {
        postOrRun(() -> advance(code));
    }

    @Override
    public void prevBusiness(boolean registry, EvokeCode code) {
        postOrRun(() -> retreat(code, registry));
    }

    @Override
    public void setSkipNode(EvokeCode code) {
        postOrRun(this::skipIdCardNode);
    }

    @Override
    public EvokeData getOriginEvoke() {
        // Reads the tree's root node directly on the calling thread, without going through
        // postOrRun.
        return null == this.tree ? null : this.tree.getWithRoot().getEvoke();
    }

    @Override
    public EvokeCode getOriginEvokeCode() {
        return null == this.tree ? null : this.tree.getWithRoot().getEvokeCode();
    }

    /**
     * 更新分支数据
     * 根据 code 查找分支
     * 然后更新每一个 node 数据
     */
    private void updateBranchEvoke(EvokeCode code, EvokeData data) {
        if (tree == null) return;
        // Every node that getBranchList returns for the code predicate gets data, subject to each
        // node's evokeMutable flag.
        Collection<BusinessNode> nodeList = tree.getBranchList(node -> node.getEvokeCode() == code);
        for (BusinessNode node : nodeList) {
            node.setEvoke(data);
        }
    }

    /**
     * 根据 code 获取全部向左分支节点
     * 1）如果节点不为空，从 tree 中删除 node
     * 2）并更新迭代器
     * 3）根据 code 集合和 keepCodes 集合，得到实际删除 code 集合，删除页面
     */
    private void finishLeftBranch(EvokeCode code, List<EvokeCode> keepCodes) {
        if (tree == null) return;
        // Collected before removeLeftBranch so the removed nodes' activity classes are still known
        // afterwards. A null list means no matching branch, so nothing is removed or finished.
        AbstractCollection<BusinessNode> leftBranchNodeList = tree.getLeftBranchList(node -> node.getEvokeCode() == code);
        if (leftBranchNodeList == null) return;
        // 删除节点
        tree.removeLeftBranch(node -> node.getEvokeCode() == code);
        // 重新获取迭代器
        this.iterator = tree.iterator();
        // 获取所有要删除的业务对应的 Activity 列表
        List<Class> classes = new ArrayList<>();
        for (BusinessNode node : leftBranchNodeList) {
            classes.addAll(Arrays.asList(node.getEvokeCode().getClasses()));
        }
        // 获取需要保留的 Activity 列表
        List<Class> kpClasses = new ArrayList<>();
        if (null != keepCodes) {
            for (EvokeCode keepCode : keepCodes) {
                kpClasses.addAll(Arrays.asList(keepCode.getClasses()));
            }
        }
        // 排除需要保留的，关闭其余 Activity
        classes.removeAll(kpClasses);
        WbxContext.getInstance().finishActivity(classes.toArray(new Class[0]));
    }

    private void updateRootEvoke(EvokeData evoke) {
        if (tree == null) return;
        BusinessNode root = tree.getWithRoot();
        if (null != root) root.setEvoke(evoke);
    }

    private void pushBusinesses(Collection<EvokeCode> pushes, EvokeData data, EvokeCode code, boolean replaceAll) {
        if (this.tree == null) return;
        // Each pushed code becomes a new mutable node, and all of them share the same data object.
        List<BusinessNode> nodes = ListX.map(pushes, code1 -> new BusinessNode(code1, data));
        // With a root code, the tree receives a predicate matching that code; with null, the
        // tree's push receives no matcher.
        if (code != null)
            this.tree.push(nodes, replaceAll, node -> node.getEvokeCode() == code);
        else this.tree.push(nodes, replaceAll, null);
        this.iterator = tree.iterator();
    }

    public final void postOrRun(Runnable runnable) {
        // A null handler or runnable is ignored without error.
        if (this.handler != null && runnable != null) {
            // The same looper means the caller is already on the handler thread, so the work runs
            // synchronously. Otherwise it is queued and runs later, so callers on other threads
            // cannot rely on the change being visible on return.
            if (this.handler.getLooper() == Looper.myLooper()) runnable.run();
            else this.handler.post(runnable);
        }
    }

    private void advance(EvokeCode willRun) {
        // Set to false when this node is passed over, so it is not handled.
        boolean found = true;
        if (hasNextBusiness()) {
            BusinessNode nextNode = (BusinessNode) this.iterator.next();
            // A skipped node, or one whose code differs from a requested willRun, is consumed and
            // the search continues through nextBusiness. For example, with willRun C and order A,
            // B, C, nodes A and B are passed and C is handled. If nothing matches, the cursor ends
            // exhausted.
            if (nextNode.isSkipNode() || (null != willRun && willRun != nextNode.getEvokeCode())) {
                found = false;
                this.nextBusiness(willRun);
            }
            if (found && this.tree != null) {
                BusinessNode rootNode = this.tree.getWithRoot();
                DebugLogUtils.e("EHK-BIZ-CONTROLLER", String.format(Locale.CHINA, "root: %s, next: %s", rootNode.getEvokeCode(), nextNode.getEvokeCode()), null);
                // register binds this controller and the node to the service before handleBusiness
                // starts the step.
                nextNode.getBizService().register(this, nextNode).handleBusiness();
            }
        }
    }

    @Override
    public boolean hasNextBusiness() {
        return null != this.iterator && this.iterator.hasNext();
    }

    @Override
    public boolean hasPrevBusiness() {
        return null != this.iterator && this.iterator.hasPrev();
    }

    private void retreat(EvokeCode willRun, boolean registry) {
        boolean found = true;
        if (hasPrevBusiness()) {
            BusinessNode prevNode = (BusinessNode) this.iterator.prev();
            // Same search as advance but moving backwards; each passed node is consumed from the
            // cursor.
            if (prevNode.isSkipNode() || (null != willRun && willRun != prevNode.getEvokeCode())) {
                found = false;
                // The recursive call keeps registry, so with false the cursor only moves back.
                this.prevBusiness(registry, willRun);
            }
            // With registry false, a found node is only moved to and is not handled.
            if (found && registry) {
                prevNode.getBizService().register(this, prevNode).handleBusiness();
            }
        }
    }
}
