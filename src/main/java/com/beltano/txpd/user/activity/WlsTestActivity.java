/*
 * Shows a four-page image carousel with a matching row of four indicator dots. onCreate finds the
 * ViewPager and dot layout, and initPages builds the dots and pages and attaches
 * PageChangeListener. While autoScroll is true, a single-thread scheduler runs AutoScrollTask
 * every four seconds; that task advances currentPage and sends message 100 to handler.
 * PageChangeListener keeps currentPage and the highlighted dot in step with the shown page and
 * wraps a drag past either end. onDestroy stops the scheduler and drops queued handler messages.
 */
package com.beltano.txpd.user.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.adapter.ImagePagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WlsTestActivity extends BaseActivity
{
  /**
   * One dot per page, with index i standing for page i; onPageSelected relies on this to highlight
   * the dot for a position.
   */
  private List<ImageView> dotViews;
  LinearLayout dotLayout;

  ViewPager viewPager;

  private LayoutInflater inflater;
  private List<ImageView> pageViews;
  /**
   * Shared between the UI thread, which sets it in onPageSelected, and the scheduler thread, which
   * advances it in AutoScrollTask.
   */
  int currentPage = 0;
  /**
   * Read once in onCreate; setting it later neither starts nor stops the scheduler.
   */
  boolean autoScroll = true;
  /**
   * Stays null when auto-scroll is off, which is why onDestroy checks it before use.
   */
  private ScheduledExecutorService scheduler;

  protected void onCreate(Bundle paramBundle) {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_test_wls);
    this.inflater = LayoutInflater.from(this);
    this.viewPager = ((ViewPager)findViewById(R.id.myviewPager));
    this.dotLayout = ((LinearLayout)findViewById(R.id.dotLayout));
    // Cleared before initPages runs, so the layout ends up with exactly the four dots added there.
    this.dotLayout.removeAllViews();
    initPages();

    if (this.autoScroll)
      startAutoScroll();
  }

  /**
   * Must run after inflater, viewPager and dotLayout are assigned, as onCreate does.
   */
  public void initPages()
  {
    ImageView dotView;
    LinearLayout.LayoutParams layoutParams;
    this.dotViews = new ArrayList();
    this.pageViews = new ArrayList();

    // The count of 4 must match the four pages added below, because onPageSelected indexes
    // dotViews by page position.
    for (int i = 0; i < 4; i++)
    {
      dotView = new ImageView(this);
      // -2 is WRAP_CONTENT for both sides, but width and height are then overwritten with 40
      // pixels each, with 15-pixel margins on both sides.
      layoutParams = new LinearLayout.LayoutParams(new ActionBar.LayoutParams(-2, -2));
      layoutParams.leftMargin = 15;
      layoutParams.rightMargin = 15;
      layoutParams.height = 40;
      layoutParams.width = 40;

      // Dot 0 starts highlighted to match setCurrentItem(0) below.
      if (i == 0)
        dotView.setBackgroundResource(R.mipmap.point_pressed);
      else
        dotView.setBackgroundResource(R.mipmap.point_unpressed);

      this.dotLayout.addView(dotView, layoutParams);
      this.dotViews.add(dotView);

    }

    // Each inflation yields a separate view, and the cast requires the layout's root to be an
    // ImageView.
    ImageView imageView1 = (ImageView)this.inflater.inflate(R.layout.scroll_vew_item, null);
    ImageView imageView2 = (ImageView)this.inflater.inflate(R.layout.scroll_vew_item, null);
    ImageView imageView3 = (ImageView)this.inflater.inflate(R.layout.scroll_vew_item, null);
    ImageView imageView4 = (ImageView)this.inflater.inflate(R.layout.scroll_vew_item, null);
    imageView1.setBackgroundResource(R.mipmap.app_logo);
    imageView2.setBackgroundResource(R.mipmap.arrow_down);
    imageView3.setBackgroundResource(R.mipmap.arrow_more);
    imageView4.setBackgroundResource(R.mipmap.ex_doc);

    this.pageViews.add(imageView1);
    this.pageViews.add(imageView2);
    this.pageViews.add(imageView3);
    this.pageViews.add(imageView4);

    // The cast holds because pageViews was created as an ArrayList earlier in this method.
    ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter((ArrayList)this.pageViews);

    this.viewPager.setAdapter(imagePagerAdapter);
    this.viewPager.setCurrentItem(0);

    this.viewPager.setOnPageChangeListener(new PageChangeListener());
  }

  private void startAutoScroll() {
    this.scheduler = Executors.newSingleThreadScheduledExecutor();
    // The first run comes after 1 second, then every 4 seconds, on the scheduler's single
    // background thread.
    this.scheduler.scheduleAtFixedRate(new AutoScrollTask(), 1L, 4L, TimeUnit.SECONDS);
  }

  /**
   * shutdownNow stops further AutoScrollTask runs, and removeCallbacksAndMessages(null) drops any
   * message 100 still queued, so nothing reaches handler after the activity is gone.
   */
  protected void onDestroy() {
    if (this.scheduler != null)
      this.scheduler.shutdownNow();
    this.handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  /**
   * Assigned by the field initializer when the activity is constructed, so it already exists when
   * onCreate and onDestroy run.
   */
  private Handler handler = new PageSwitchHandler(this);

  private class PageChangeListener
    implements ViewPager.OnPageChangeListener
  {
    /**
     * Read only at SCROLL_STATE_IDLE, to tell a drag that settled onto a new page from one that
     * ended in place.
     */
    boolean settling = false;

    private PageChangeListener()
    {
    }

    /**
     * settling turns true on a settle and stays true until the next drag. A drag that ends idle
     * without settling wraps to the other end. With 4 pages, dragging past page 3 jumps to 0, and dragging before page 0 jumps to 3.
     */
    public void onPageScrollStateChanged(int state)
    {
      switch (state)
      {
      case ViewPager.SCROLL_STATE_IDLE:
        // The wrap's own setCurrentItem scrolls through SETTLING, so settling is true when it
        // lands and the landing does not trigger the opposite wrap.
        if ((WlsTestActivity.this.viewPager.getCurrentItem() == -1 + WlsTestActivity.this.viewPager.getAdapter().getCount()) && (!this.settling))
        {
          WlsTestActivity.this.viewPager.setCurrentItem(0);
          System.out.println(" 滑动到最后一张");
        }
        else if ((WlsTestActivity.this.viewPager.getCurrentItem() == 0) && (!this.settling))
        {
          WlsTestActivity.this.viewPager.setCurrentItem(WlsTestActivity.this.viewPager.getAdapter().getCount() - 1);
          System.out.println(" 滑动到第一张");
        }
        break;
      case ViewPager.SCROLL_STATE_DRAGGING:
        // A new drag clears the flag, so only the current gesture decides whether the next idle
        // wraps.
        this.settling = false;
        System.out.println(" 手势滑动，空闲中");
        break;
      case ViewPager.SCROLL_STATE_SETTLING:
        this.settling = true;
        System.out.println(" 界面切换中");
      }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    /**
     * Stores the chosen page so auto-scroll continues from where the user left off. Exactly one
     * dot, the one at position, is highlighted.
     */
    public void onPageSelected(int position)
    {
      // AutoScrollTask computes its next page from this value.
      WlsTestActivity.this.currentPage = position;

      for (int i = 0; i < WlsTestActivity.this.dotViews.size(); i++)
        if (i == position)
          WlsTestActivity.this.dotViews.get(position).setBackgroundResource(R.mipmap.point_pressed);
        else
          WlsTestActivity.this.dotViews.get(i).setBackgroundResource(R.mipmap.point_unpressed);

    }
  }

  /**
   * Runs on the scheduler thread and touches no views. It only advances currentPage and sends
   * message 100, leaving any view work to handler.
   */
  private class AutoScrollTask
    implements Runnable
  {
    private AutoScrollTask()
    {
    }

    public void run()
    {
      // The increment and the send happen together while holding the viewPager monitor.
      synchronized (WlsTestActivity.this.viewPager)
      {
        // Example: with four pages, currentPage 3 becomes (1 + 3) % 4 = 0, so auto-scroll wraps to
        // the first page.
        WlsTestActivity.this.currentPage = ((1 + WlsTestActivity.this.currentPage) % WlsTestActivity.this.pageViews.size());
        WlsTestActivity.this.handler.sendEmptyMessage(100);
      }
    }
  }
}
