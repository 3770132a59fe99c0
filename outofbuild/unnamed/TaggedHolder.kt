/*
 * Wraps one untyped payload and a byte tag, and each method casts the payload to the one type it
 * needs, so a caller may only use the methods that match what the holder was built with. The
 * constructors choose the tag and build the payload: a request queue, a node set, an
 * access-ordered map, an entered composition store, a view model provider, a text runner, an
 * application context, a content info or its builder, or a grid of arc segments. Menu, content,
 * popup-placement, canvas and view model methods each read their own payload type. A call that
 * does not match the payload throws at the cast.
 */
package unnamed

import android.content.ClipData
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.ContentInfo
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Both fields are public and mutable, and nothing keeps tag and payload in step after
 * construction, so toString branches on whatever tag is current.
 */
class TaggedHolder(
    @JvmField var payload: Any?,
    @JvmField var tag: Byte,
) : MenuPresenterCallback,
    MenuBuilderCallback,
    EmojiMetadataLoader,
    MenuHoverListener,
    ContentInfoBuilder,
    ContentInfoSource,
    PopupPositioner,
    PageChangeListener,
    HolderCallback {

    companion object {
        /**
         * Nine floats laid out three per row with tag 0; for tag 0, toString returns a fixed label
         * and does not print the array.
         */
        @JvmField
        val DEFAULT_INSTANCE = TaggedHolder(
            floatArrayOf(
        0.895100f, -0.750200f,  0.038900f,
        0.266400f,  1.713500f, -0.068500f,
       -0.161400f,  0.036700f,  1.029600f,
    ), 0)
        @JvmField
        val PLACEHOLDER = TaggedPlaceholder(14)
    }

    /**
     * Tags 8, 16, 27 and 26 get a ready payload; every other tag gets a Fallback that is handed
     * this partly built holder.
     */
    constructor(tag: Byte) : this(null, tag) {
        payload = when (tag.toInt()) {
            8 -> OpsQueue(
                arrayOfNulls<PendingRequest>(16),
            )

            16 -> NodeSet(
                 NodeComparators.COMPARATOR,
            )

            // The third argument turns on access order, so reading an entry moves it to the end
            // and iteration runs from least to most recently used.
            27 -> LinkedHashMap<Any, Any>(
                0,
                0.75f,
                true,
            )

            26 -> Store()
                .apply {
                // A released store is left as it is; prepare runs before entered is set, so if
                // prepare throws, the store is not marked as entered.
                if (!released) {
                    if (entered)
                        ComposeErrors.fail("ManagedValuesStore tried to enter composition twice. Did you attempt to install the same store multiple times or into two compositions?")
                    prepare()
                    entered = true
                }
            }

            else -> Fallback(this)
        }
    }

    /**
     * The flag is not used, and the payload stays null.
     */
    constructor(
        tag: Byte,
        flag: Boolean,
    ) : this(null, tag)

    constructor(
        store: ModelStore,
        factory: ModelFactory,
    ) : this(store, factory, NoExtras.INSTANCE)

    /**
     * Tag 1 marks a provider payload, which getOrCreateViewModel reads.
     */
    constructor(
        store: ModelStore,
        factory: ModelFactory,
        extras: ModelExtras,
    ) : this(ViewModelProviderImpl(store, factory, extras), 1)

    constructor(
        tv: TextView,
    ) : this(
        run {
            TextRunner(
                tv,
            )
        },
        20,
    )

    constructor(
        context: Context,
    ) : this(
        context.applicationContext,
        19,
    )

    /**
     * Tag 12 marks a ContentInfo.Builder payload, which build, setFlags, setExtras and setLinkUri
     * cast to.
     */
    constructor(
        cd: ClipData,
        flags: Int,
    ) : this(
        PlatformCalls.newBuilder(
            cd,
            flags,
        ),
        12,
    )

    /**
     * Tag 13 marks a ContentInfo payload, which toString prints as ContentInfoCompat{...}.
     */
    constructor(
        info: ContentInfo,
    ) : this(
        info,
        13,
    )

    /**
     * Builds one row per gap between neighbouring time points and one ArcSegment per value pair in
     * that row. For example, 3 time points and 4 values per point give 2 rows of 2 segments.
     * values must have as many entries as timePoints.
     */
    constructor(
        arcModes: IntArray,
        timePoints: FloatArray,
        values: Array<FloatArray>,
    ) : this(
        null,
        7,
    ) {
        // lastMode only ever holds 1 or 2, so arc mode 3 alternates: starting from 1, the first 3
        // gives 2, the next gives 1.
        var lastMode = 1
        var mode = 1
        payload = Array(
            timePoints.size - 1,
        ) { index ->
            // Unknown arc modes keep the mode of the previous segment
            mode = when (arcModes[index]) {
                // Arc mode 0 is stored as segment mode 3, so input and segment modes differ.
                0 -> 3
                1 -> {
                    lastMode = 1
                    1
                }

                2 -> {
                    lastMode = 2
                    2
                }

                3 -> {
                    lastMode = (lastMode).mod(2) + 1
                    lastMode
                }

                4 -> 4
                5 -> 5
                else -> mode
            }
            // Row index uses values and timePoints at index and index + 1 as the segment's two
            // ends.
            val startValues = values[index]
            val endValues = values[index + 1]
            val startTime = timePoints[index]
            val endTime = timePoints[index + 1]
            val count = startValues.size
            Array(
                count / 2 + count % 2,
            ) {
                ArcSegment(
                    mode,
                    startTime,
                    endTime,
                    startValues[it * 2],
                    startValues[it * 2 + 1],
                    endValues[it * 2],
                    endValues[it * 2 + 1],
                )
            }
        }
    }

    /**
     * Does nothing unless a host is attached; the !! requires nonConfig to be set at that point.
     * Null fragment slots are skipped, and the first non-null fragment reaches RuntimeErrors.fail.
     */
    fun noteStateNotSaved() {
        val manager = (payload as FragmentHost).manager
        if (manager.host != null) {
            manager.stateSaved = false
            manager.stopped = false
            manager.nonConfig!!
            for (fragment in manager.store.fragments()) {
                if (fragment == null) {
                    continue
                }
                RuntimeErrors.fail()
                return
            }
        }
    }

    // Resumes every queued request, then empties the queue
    fun resumeAll() {
        // Resumes from index 0 upward, so requests continue in the order they were queued.
        val queue = payload as OpsQueue
        for (index in 0 until queue.size) {
            (queue.content[index] as PendingRequest).continuation.resumeWith(Result.success(Unit))
        }
        queue.clear()
    }

    /**
     * Takes a snapshot of the continuations first, so the loop stays stable if a cancellation
     * removes its request from the queue. The check afterwards expects every request to be gone
     * and fails if any remain.
     */
    fun cancelAll(cause: CancellationException) {
        val queue = payload as OpsQueue
        val size = queue.size
        val continuations = Array(size) { (queue.content[it] as PendingRequest).continuation }
        for (index in 0 until size) {
            continuations[index].cancel(cause)
        }
        if (queue.size == 0) {
            return
        }
        CheckErrors.fail("uncancelled requests present")
    }

    /**
     * Page and index callbacks are accepted and ignored.
     */
    override fun onIndexChanged(position: Int) {}

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
    ) {}

    override fun onStateChanged(state: Int) {}

    fun finishComposition() {
        payload as androidx.compose.runtime.i
        kotlin.jvm.internal.d.a(null, null)
    }

    /**
     * Schedules the hover task that opens a submenu. If parent is not among the menus being shown,
     * nothing is posted. The task also gets the menu shown right after parent, or null when parent
     * is the last one.
     */
    override fun scheduleSubMenuOpen(
        parent: MenuModel,
        item: MenuItemModel,
    ) {
        val popup = payload as CascadingMenu
        val handler: Handler = popup.handler
        // A null token removes every pending callback, so at most one hover task waits at a time.
        handler.removeCallbacksAndMessages(null)
        val menuState = popup.showingMenus
        var menuIndex = -1
        for (index in 0..menuState.lastIndex) {
            if (parent === (menuState[index] as MenuInfo).menu) {
                menuIndex = index
                break
            }
        }

        if (menuIndex == -1) return

        val nextIndex = menuIndex + 1
        val nextItem: MenuInfo? = if (nextIndex < menuState.size) menuState[nextIndex] as MenuInfo else null
        val task = HoverSubmenuTask(
            this,
            nextItem,
            item,
            parent,
        )

        // Posted 200 ms ahead with parent as the token, so cancelPendingAction can drop it by
        // menu.
        handler.postAtTime(task, parent, SystemClock.uptimeMillis() + 200L)
    }

    /**
     * Removes only callbacks posted with this menu as the token; item is not used.
     */
    override fun cancelPendingAction(menu: MenuModel, item: MenuItem) = (payload as CascadingMenu).handler.removeCallbacksAndMessages(menu)

    override fun onMenuClosed(subMenu: MenuModel) {
        (payload as ActionMenuView).y?.onMenuClosed(subMenu)
    }

    /**
     * Only attached nodes may enter the set; removeNode has the same rule and returns the set's
     * result.
     */
    fun addNode(node: TreeNode) {
        if (!node.isAttached()) {
            StateErrors.fail("DepthSortedSet.add called on an unattached node")
        }

        (payload as NodeSet).add(node)
    }

    fun removeNode(node: TreeNode): Boolean {
        if (!node.isAttached()) {
            StateErrors.fail("DepthSortedSet.remove called on an unattached node")
        }

        return (payload as NodeSet).remove(node)
    }

    /**
     * A change to a submenu first closes the whole menu tree from its root, then the change is
     * passed on to the callback if there is one.
     */
    override fun onSubMenuChanged(item: MenuModel, set: Boolean) {
        if (item is SubMenuModel) {
            val parentMenu = item.parentMenu
            parentMenu.rootMenu().close(false)
        }

        val f = (payload as ActionPresenter).callback
        f?.onSubMenuChanged(item, set)
    }

    /**
     * Returns false for the presenter's own menu. Any other item is cast to SubMenuModel and the
     * callback decides; with no callback the answer is false.
     */
    override fun isItemShown(item: MenuModel): Boolean {
        val presenter = payload as ActionPresenter
        return if (item !== presenter.menu) {
            val subMenu = item as SubMenuModel
            val menuItem = subMenu.item
            val callback = presenter.callback
            callback?.isItemShown(item) ?: false
        } else false
    }

    /**
     * Refreshes the owner's menu helper when a listener is set, and returns false on every path.
     */
    override fun onItemSelected(parent: MenuModel, item: MenuItem): Boolean {
        val listener = (payload as ActionMenuView).D
        if (listener != null) {
            (listener as ToolbarMenuListener).owner.menuHelper.refresh()
        }

        return false
    }

    override fun getClip(): ClipData = (payload as ContentInfo).clip

    /**
     * The built ContentInfo goes through the one-argument constructor, so the new holder gets tag
     * 13.
     */
    override fun build(): ContentData = ContentData(TaggedHolder((payload as ContentInfo.Builder).build()))

    /**
     * The pool has no core threads, at most one thread and an unbounded deque, so tasks run one at
     * a time. Because core timeout is allowed, the thread ends after 15 idle seconds.
     */
    override fun load(callback: MetadataLoadCallback) {
        val threadFactory = BackgroundThreadFactory("EmojiCompatInitializer")
        val deque = LinkedBlockingDeque<Runnable>()
        val unit = TimeUnit.SECONDS
        val executor = ThreadPoolExecutor(0, 1, 15L, unit, deque, threadFactory)
        executor.allowCoreThreadTimeOut(true)
        executor.execute(TaggedRunnable(this, callback, executor, 1))
    }

    /**
     * Each Long packs x or width in its high 32 bits and y or height in its low 32 bits. For
     * example, an offset of (10, 20) on an anchor at (100, 50) aligns 110 horizontally with the
     * layout direction and 70 vertically, always passing true.
     */
    override fun calculatePosition(
        anchor: Bounds,
        windowSize: Long,
        direction: LayoutDir,
        popupSize: Long,
    ): Long {
        val offset = ((payload as () -> Any?).invoke() as OffsetHolder).packed
        val x = Offsets.align(
            anchor.left + (offset shr 32).toInt(),
            (popupSize shr 32).toInt(),
            (windowSize shr 32).toInt(),
            direction == LayoutDir.Ltr,
        )
        // The mask stops a negative y from sign-extending over x: y = -1 would otherwise set every
        // high bit after the OR.
        return (Offsets.align(
            anchor.top + (offset and 0xFFFFFFFFL).toInt(),
            (popupSize and 0xFFFFFFFFL).toInt(),
            (windowSize and 0xFFFFFFFFL).toInt(),
            true,
        ).toLong() and 0xFFFFFFFFL) or (x.toLong() shl 32)
    }

    override fun getFlags(): Int = (payload as ContentInfo).flags

    override fun getWrapped(): ContentInfo = payload as ContentInfo

    override fun setLinkUri(uri: Uri?) {
        PlatformCalls.setLinkUri(payload as ContentInfo.Builder, uri)
    }

    override fun getSource(): Int = (payload as ContentInfo).source

    override fun setFlags(flags: Int) {
        PlatformCalls.setFlags(payload as ContentInfo.Builder, flags)
    }

    override fun setExtras(extras: Bundle?) {
        PlatformCalls.setExtras(payload as ContentInfo.Builder, extras)
    }

    /**
     * Pivot holds the raw bits of two floats. Moving to the pivot, rotating and moving back turns
     * the drawing about that point, not about the origin.
     */
    fun rotateBy(
        degrees: Float,
        pivot: Long,
    ) {
        val canvas = (payload as CanvasContext).canvas()
        val pivotXBits = (pivot shr 32).toInt()
        val x = Float.fromBits(pivotXBits)
        val pivotYBits = (pivot and 0xFFFFFFFFL).toInt()
        canvas.translate(x, Float.fromBits(pivotYBits))
        canvas.rotate(degrees)
        canvas.translate(-Float.fromBits(pivotXBits), -Float.fromBits(pivotYBits))
    }

    /**
     * Same translate, apply, translate-back order as rotateBy, so scaling keeps the pivot fixed.
     */
    fun scaleAboutPivot(
        scaleX: Float,
        scaleY: Float,
        pivot: Long,
    ) {
        val canvas = (payload as CanvasContext).canvas()
        val pivotXBits = (pivot shr 32).toInt()
        val x = Float.fromBits(pivotXBits)
        val pivotYBits = (pivot and 0xFFFFFFFFL).toInt()
        canvas.translate(x, Float.fromBits(pivotYBits))
        canvas.scale(scaleX, scaleY)
        canvas.translate(-Float.fromBits(pivotXBits), -Float.fromBits(pivotYBits))
    }

    fun translateBy(px: Float, py: Float) {
        (payload as CanvasContext).canvas().translate(px, py)
    }

    // Shrinks the drawing size by the given insets and moves the origin to the top-left inset
    fun setSize(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
    ) {
        val drawContext = payload as CanvasContext
        val canvas = drawContext.canvas()
        // Insets are taken from both sides: a 100 by 80 area with insets 10, 5, 10, 5 becomes 80
        // by 70.
        val w = Float.fromBits((drawContext.size() shr 32).toInt()) - (right + left)
        val h = Float.fromBits((drawContext.size() and 0xFFFFFFFFL).toInt()) - (bottom + top)
        val widthBits = w.toRawBits().toLong()
        val i = (h.toRawBits().toLong() and 0xFFFFFFFFL) or (widthBits shl 32)
        // The negated >= tests also reject NaN, not just negative sizes.
        if (!(Float.fromBits((i shr 32).toInt()) >= 0f) || !(Float.fromBits((i and 0xFFFFFFFFL).toInt()) >= 0f)) {
            ArgumentErrors.fail("Width and height must be greater than or equal to zero")
        }

        drawContext.setSize(i)
        canvas.translate(left, top)
    }

    /**
     * These accessibility hooks report nothing and handle no action.
     */
    fun getActionView(id: Int): NodeInfo? = null

    fun performAction(
        parent: Int,
        child: Int,
        arguments: Bundle?,
    ): Boolean = false

    fun onCommand(id: Int, info: NodeInfo?, key: String?, extras: Bundle?) {}

    fun getCompositionMode(id: Int): NodeInfo? = null

    /**
     * When the registry's load state is not 1, a false state is handed to a registered callback
     * along with this holder; otherwise a constant true state is returned.
     */
    fun createState(): State<Boolean> {
        val registry = EmojiRegistry.getInstance()
        return if (registry.loadState() != 1) {
            val state: MutableState<Boolean> = mutableStateOf(false)
            registry.registerInitCallback(FontLoadedCallback(state, this))
            state
        } else {
            ConstantBoolState(true)
        }
    }

    /**
     * The provider key is the class's Kotlin name after a fixed prefix. Primitive arrays use
     * KotlinNames' name for the element plus "Array", other arrays use "kotlin.Array", and local
     * or anonymous classes get no name and reach RequireErrors.fail.
     */
    fun getOrCreateViewModel(modelClass: ModelClass): StoredViewModel? {
        val f = payload as ViewModelProviderImpl
        val names = ModelClass.knownNames
        val type = modelClass.jClass
        val u: String? = if (type.isAnonymousClass || type.isLocalClass) {
                null
            } else if (type.isArray) {
                val componentType: Class<*> = type.componentType
                if (componentType.isPrimitive) {
                    KotlinNames.fqName(componentType.name)?.plus("Array")
                } else {
                    null
                }
                    ?: "kotlin.Array"
            } else {
                KotlinNames.fqName(type.name) ?: type.canonicalName
            }
        if (u != null) {
            return f.getViewModel(
                modelClass,
                "androidx.lifecycle.ViewModelProvider.DefaultKey:$u",
            )
        }
        RequireErrors.fail("Local and anonymous classes can not be ViewModels")
        return null
    }

    /**
     * Only tags 0, 13 and 16 get their own text; other tags use Any.toString.
     */
    override fun toString(): String = when (tag.toInt()) {
        0 -> "Bradford"
        13 -> "ContentInfoCompat{${payload as ContentInfo}}"
        16 -> (payload as NodeSet).toString()
        else -> super.toString()
    }
}
