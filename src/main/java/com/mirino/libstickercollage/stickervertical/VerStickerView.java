/*
 * Builds a sticker picker panel: a horizontal tab strip of sticker groups above a ViewPager whose
 * pages are either one of five recycled sticker grids or a download banner for groups marked
 * downloadable. The constructors inflate the layout and create a VerStickerManager. When that
 * manager reports the groups loaded, buildPages creates the grids, the pager adapter and a page
 * listener that keeps the tabs and the dot indicator in step. Tab clicks and the delayed
 * preselection both go through selectItem. Taps on a sticker and on the banner, sure and add-more
 * buttons are passed to the OnStickerNewChooseListener.
 */
package com.mirino.libstickercollage.stickervertical;

import android.content.Context;
import android.os.Handler;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.mirino.libstickercollage.R;
import com.mirino.libstickercollage.stickervertical.sticker.StickerGroup;
import com.mirino.libstickercollage.stickervertical.sticker.StickerManager;

import java.util.ArrayList;
import java.util.List;

import org.aurona.lib.onlineImage.ImageViewOnline;
import org.aurona.lib.resource.WBRes;
import org.aurona.lib.ui.HorizontalListView;
import org.aurona.lib.util.PreferenceUtil;
import org.aurona.lib.util.ScreenUtil;

public class VerStickerView extends FrameLayout {
    HorizontalListView tabList;
    private VerStickerGroupAdapter groupAdapter;
    private Context context;
    VerStickerManager groupManager;
    private VerPagerController pagerController;
    /**
     * Must hold exactly the adapters of the five current grids, in grid order, because
     * instantiateItem fetches them by position % 5; reset clears it before the next build adds
     * five more.
     */
    private final List<VerStickerGridAdapter> stickerAdapters = new ArrayList<>();
    private ViewPager viewPager;
    private OnStickerNewChooseListener listener;
    /**
     * When false, the load callback preselects the group named in stored preferences instead of
     * initialGroup.
     */
    private boolean normalShow = true;
    /**
     * Set only by the group constructor and cleared once used, so initialGroup is applied on the
     * first load only.
     */
    private boolean pendingSelect = false;
    private StickerGroup initialGroup;

    public void setOnStickerNewChooseListener(OnStickerNewChooseListener listener) {
        this.listener = listener;
    }

    public VerStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        setupAdapters();
    }

    /**
     * Opens on the given group: after loading, its first page is selected, provided normalShow is
     * still true at that moment.
     */
    public VerStickerView(Context context, StickerGroup group) {
        super(context);
        this.normalShow = true;
        this.pendingSelect = true;
        this.initialGroup = group;
        initViews(context);
        setupAdapters();
    }

    public VerStickerView(Context context, boolean normalShow) {
        super(context);
        this.normalShow = normalShow;
        initViews(context);
        setupAdapters();
    }

    public void setNormalShow(boolean normalShow) {
        this.normalShow = normalShow;
    }

    public void initViews(Context context) {
        this.context = context;
        inflate(getContext(), R.layout.st_view_sticker_v, this);
        findViewById(R.id.fl_sure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSureClicked();
                }
            }
        });
        findViewById(R.id.btn_addmore).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddMoreClicked();
                }
            }
        });
        viewPager = findViewById(R.id.view_pager);
    }

    /**
     * onStickersChosen receives a one-item list for each grid tap, onDownloadClicked receives the
     * group behind a banner's download button, and the other two fire from their buttons.
     */
    public interface OnStickerNewChooseListener {
        public void onStickersChosen(List<WBRes> items);

        public void onDownloadClicked(StickerGroup group);

        public void onAddMoreClicked();

        public void onSureClicked();
    }

    /**
     * Also run again by reset; everything that depends on the groups waits for onLoaded.
     */
    private void setupAdapters() {
        groupManager = new VerStickerManager(getContext());
        groupAdapter = new VerStickerGroupAdapter(getContext(), this, groupManager);
        groupAdapter.setSelectedPosition(0);
        tabList = findViewById(R.id.HorizontalListView);
        tabList.setAdapter(groupAdapter);
        tabList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position, true);
            }
        });
        groupManager.setOnLoadListener(new VerStickerManager.OnLoadListener() {
            @Override
            public void onLoaded() {
                groupAdapter.notifyDataSetChanged();
                buildPages();
                // Each branch looks a group up by name, does nothing when positionOfName gives -1,
                // and otherwise selects it non-smoothly after a delay (300 ms or 200 ms) on a
                // Handler bound to the thread running this callback.
                if (!normalShow) {
                    String newName = PreferenceUtil.get(context, "sp_smd", "key_smd_apply");
                    final int position = groupAdapter.positionOfName(newName);
                    if (position != -1) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                selectItem(position, false);
                            }
                        }, 300);
                    }
                } else if (pendingSelect) {
                    pendingSelect = false;
                    String newName = initialGroup.getName();
                    final int position = groupAdapter.positionOfName(newName);
                    if (position != -1) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                selectItem(position, false);
                            }
                        }, 200);
                    }
                }
            }
        });
    }

    /**
     * Requires buildPages to have run first, since pagerController is created there. Smooth calls,
     * which come from tab clicks, skip the strip scroll.
     */
    public void selectItem(final int position, boolean smooth) {
        if (!smooth) {
            // centre the selected tab in the visible strip
            int x = position * ScreenUtil.dip2px(getContext(), 60.0f)
                    - (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 60.0f)) / 2;
            // Tabs are 60 dp wide. At 180 px per tab on a 1080 px screen, position 5 gives 900 -
            // 450 = 450, which puts the tab at 450..630 around the centre, 540.
            tabList.scrollTo(x);
        }

        // getFirstPageIndex is where this group's pages begin in the pager's flat page list.
        VerStickerRes group = groupAdapter.getRes(position);
        pagerController.setCurrentItem(group.getFirstPageIndex(), false);
    }

    /**
     * Releases the current adapters and detaches the pager's adapter. It then runs setupAdapters,
     * so a fresh manager reloads the groups and rebuilds the pages.
     */
    public void reset() {
        if (groupAdapter != null) {
            groupAdapter.release();
        }
        groupAdapter = null;
        for (VerStickerGridAdapter adapter : stickerAdapters) {
            adapter.release();
        }
        viewPager.setAdapter(null);
        stickerAdapters.clear();
        setupAdapters();
    }

    /**
     * Runs on each load. Five grids are made up front, each with its own adapter; a tap hands that
     * adapter's item at the tapped cell to dispatchStickers.
     */
    private void buildPages() {
        List<GridView> gridViews = new ArrayList<GridView>();
        for (int i = 0; i < 5; i++) {
            GridView gridView = (GridView) LayoutInflater.from(getContext()).inflate(
                    R.layout.ver_gridview, null, false);
            gridViews.add(gridView);

            final VerStickerGridAdapter adapter = new VerStickerGridAdapter(getContext());
            stickerAdapters.add(adapter);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    dispatchStickers(adapter.getRes(position));
                }
            });
        }

        pagerController = new VerPagerController(viewPager);
        final VerPageIndicatorView indicator = findViewById(R.id.vp_indicator);
        // Sets up the tab selection and the indicator for page 0 before the adapter is attached,
        // because onPageSelected does not fire for the pager's initial page.
        int index = groupAdapter.getGroupPositionForPage(0);
        groupAdapter.setSelectedPosition(index);
        final VerStickerRes next = groupAdapter.getRes(index);
        if (next != null && next.isDownloadable()) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
        if (next != null) {
            indicator.setPageCount(next.getPageCount());
            // The dot is page 0 minus the group's first page index, which is 0 when that group
            // starts at page 0.
            indicator.setSelectedPage(0 - next.getFirstPageIndex());
        }

        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return groupManager.getPageCount();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // A banner page is made anew for each position, so it leaves with its page. The
                // five grids stay: instantiateItem moves them to their next page.
                if (!gridViews.contains(object)) {
                    container.removeView((View) object);
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Maps the flat page position to its group; for grid groups, getPageInGroup then
                // finds the page inside that group.
                int index = groupAdapter.getGroupPositionForPage(position);
                final VerStickerRes next = groupAdapter.getRes(index);
                if (next.isDownloadable()) {
                    StickerGroup group = null;
                    // Matches a StickerGroup by name. If none matches, the banner page is still
                    // added, just without an image, name or download action.
                    for (StickerGroup candidate : StickerManager.getInstance().getGroups()) {
                        if (next.getName().equals(candidate.getName())) {
                            group = candidate;
                            break;
                        }
                    }
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    final View bannerPage = inflater.inflate(R.layout.sticker_bar_item_style_one, null,
                            false);

                    if (group != null) {
                        final StickerGroup bannerGroup = group;
                        ImageViewOnline icon = bannerPage.findViewById(R.id.rec_icon);
                        if (bannerGroup != null)
                            icon.setImageBitmapFromUrl(bannerGroup.getBanner());
                        ((TextView) bannerPage.findViewById(R.id.rec_name)).setText(bannerGroup.getName());
                        bannerPage.findViewById(R.id.rec_download).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (bannerGroup != null && listener != null) {
                                    listener.onDownloadClicked(bannerGroup);
                                }
                            }
                        });
                    }
                    container.addView(bannerPage);
                    return bannerPage;
                } else {
                    // the five grid views are recycled across pages
                    int i = position % 5;
                    stickerAdapters.get(i).setData(next,
                            groupAdapter.getPageInGroup(next, position));
                    GridView stickerView = gridViews.get(i);
                    // A View may have only one parent, and addView throws IllegalStateException
                    // otherwise. oldParent can be this same pager, where the grid was last shown.
                    ViewGroup oldParent = (ViewGroup) stickerView.getParent();
                    if (oldParent != null) {
                        oldParent.removeView(stickerView);
                    }
                    container.addView(stickerView);
                    return stickerView;
                }
            }
        };

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                // Selects the tab of the new page's group and scrolls the strip so that the tab's
                // left edge sits at index * 60 dp. It then rebuilds the indicator for that group.
                int index = groupAdapter.getGroupPositionForPage(page);
                groupAdapter.setSelectedPosition(index);
                tabList.scrollTo(index * ScreenUtil.dip2px(context, 60.0f));

                final VerStickerRes group = groupAdapter.getRes(index);
                if (group.isDownloadable()) {
                    indicator.setPageCount(0);
                    indicator.setVisibility(View.GONE);
                } else {
                    indicator.setPageCount(group.getPageCount());
                    indicator.setVisibility(View.VISIBLE);
                }

                // The dot is the offset into the group: a group starting at page 7 shows dot 2 on
                // page 9. For a downloadable group the row is empty, so nothing is highlighted.
                indicator.setSelectedPage(page - group.getFirstPageIndex());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Does nothing without a listener. Icon-only stickers are switched to load their image from
     * the asset icon file, changing the object passed in.
     */
    private void dispatchStickers(VerStickerRes sticker) {
        if (listener != null) {
            List<WBRes> list = new ArrayList<WBRes>();
            if (sticker.isIconImage()) {
                sticker.setImageType(WBRes.LocationType.ASSERT);
                sticker.setImageFileName(sticker.getIconFileName());
                sticker.setIconType(WBRes.LocationType.ASSERT);
            }
            list.add(sticker);
            listener.onStickersChosen(list);
        }
    }

    /**
     * Unlike reset, this only releases the adapters; the lists, the pager adapter and the manager
     * stay in place.
     */
    public void release() {
        if (groupAdapter != null) {
            groupAdapter.release();
        }
        if (stickerAdapters != null) {
            for (VerStickerGridAdapter adapter : stickerAdapters) {
                adapter.release();
            }
        }
    }
}
