/*
 * Adapts an androidx.appcompat ActionBar to the ActionBar type this package declares, so code that
 * expects the package's type can drive an androidx instance. Each override passes its arguments
 * unchanged to the one wrapped delegate and returns the delegate's result as is. All tab,
 * navigation, title and display state therefore lives in the delegate, not here. The wrapper
 * imposes no call order beyond what the delegate itself requires.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.SpinnerAdapter;

import androidx.appcompat.view.ActionMode;

final class ActionBarWrapper extends ActionBar {
    /**
     * The wrapper's only state, and every override reads it; being final, one wrapper always
     * targets the instance it was built with.
     */
    private final androidx.appcompat.app.ActionBar delegate;

    /**
     * The delegate must be non-null: it is stored without a check, and each later forwarding call
     * dereferences it, so a null would surface only at first use.
     */
    public ActionBarWrapper(androidx.appcompat.app.ActionBar delegate) {
        this.delegate = delegate;
    }

    @Override
    public void addOnMenuVisibilityListener(androidx.appcompat.app.ActionBar.OnMenuVisibilityListener listener) {
        this.delegate.addOnMenuVisibilityListener(listener);
    }

    @Override
    public void addTab(androidx.appcompat.app.ActionBar.Tab tab) {
        this.delegate.addTab(tab);
    }

    /**
     * Reads through to the delegate on every call and caches nothing, so changes made directly on
     * the delegate show up here at once.
     */
    @Override
    public View getCustomView() {
        return this.delegate.getCustomView();
    }

    @Override
    public int getDisplayOptions() {
        return this.delegate.getDisplayOptions();
    }

    @Override
    public int getHeight() {
        return this.delegate.getHeight();
    }

    @Override
    public int getNavigationItemCount() {
        return this.delegate.getNavigationItemCount();
    }

    @Override
    public int getNavigationMode() {
        return this.delegate.getNavigationMode();
    }

    @Override
    public int getSelectedNavigationIndex() {
        return this.delegate.getSelectedNavigationIndex();
    }

    @Override
    public androidx.appcompat.app.ActionBar.Tab getSelectedTab() {
        return this.delegate.getSelectedTab();
    }

    @Override
    public CharSequence getSubtitle() {
        return this.delegate.getSubtitle();
    }

    /**
     * The index is passed on unchecked; range validation, and any exception for a bad index, come
     * from the delegate.
     */
    @Override
    public androidx.appcompat.app.ActionBar.Tab getTabAt(int index) {
        return this.delegate.getTabAt(index);
    }

    @Override
    public int getTabCount() {
        return this.delegate.getTabCount();
    }

    @Override
    public Context getThemedContext() {
        return this.delegate.getThemedContext();
    }

    @Override
    public CharSequence getTitle() {
        return this.delegate.getTitle();
    }

    /**
     * Visibility changes act directly on the delegate, so isShowing reports them immediately.
     */
    @Override
    public void hide() {
        this.delegate.hide();
    }

    @Override
    public boolean isShowing() {
        return this.delegate.isShowing();
    }

    /**
     * Tabs are created by the delegate, and the same objects are what addTab, selectTab and
     * removeTab here hand back to it.
     */
    @Override
    public androidx.appcompat.app.ActionBar.Tab newTab() {
        return this.delegate.newTab();
    }

    /**
     * Forwarded so the delegate sees configuration changes; the wrapper keeps no
     * configuration-dependent state that would need updating itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        this.delegate.onConfigurationChanged(newConfig);
    }

    @Override
    public void removeAllTabs() {
        this.delegate.removeAllTabs();
    }

    @Override
    public void removeOnMenuVisibilityListener(androidx.appcompat.app.ActionBar.OnMenuVisibilityListener listener) {
        this.delegate.removeOnMenuVisibilityListener(listener);
    }

    @Override
    public void removeTab(androidx.appcompat.app.ActionBar.Tab tab) {
        this.delegate.removeTab(tab);
    }

    @Override
    public void removeTabAt(int index) {
        this.delegate.removeTabAt(index);
    }

    @Override
    public void selectTab(androidx.appcompat.app.ActionBar.Tab tab) {
        this.delegate.selectTab(tab);
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        this.delegate.setBackgroundDrawable(d);
    }

    @Override
    public void setCustomView(View view) {
        this.delegate.setCustomView(view);
    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        this.delegate.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /**
     * Replaces all display option bits at once, unlike the two-argument overload below, which
     * changes only the masked bits.
     */
    @Override
    public void setDisplayOptions(int options) {
        this.delegate.setDisplayOptions(options);
    }

    @Override
    public void setDisplayShowCustomEnabled(boolean showCustom) {
        this.delegate.setDisplayShowCustomEnabled(showCustom);
    }

    @Override
    public void setDisplayShowHomeEnabled(boolean showHome) {
        this.delegate.setDisplayShowHomeEnabled(showHome);
    }

    @Override
    public void setDisplayShowTitleEnabled(boolean showTitle) {
        this.delegate.setDisplayShowTitleEnabled(showTitle);
    }

    @Override
    public void setDisplayUseLogoEnabled(boolean useLogo) {
        this.delegate.setDisplayUseLogoEnabled(useLogo);
    }

    @Override
    public void setIcon(int resId) {
        this.delegate.setIcon(resId);
    }

    @Override
    public void setListNavigationCallbacks(SpinnerAdapter adapter,
            androidx.appcompat.app.ActionBar.OnNavigationListener callback) {
        this.delegate.setListNavigationCallbacks(adapter, callback);
    }

    @Override
    public void setLogo(int resId) {
        this.delegate.setLogo(resId);
    }

    @Override
    public void setNavigationMode(int mode) {
        this.delegate.setNavigationMode(mode);
    }

    @Override
    public void setSelectedNavigationItem(int position) {
        this.delegate.setSelectedNavigationItem(position);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        this.delegate.setSubtitle(subtitle);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.delegate.setTitle(title);
    }

    @Override
    public void show() {
        this.delegate.show();
    }

    /**
     * The action mode the delegate starts is returned as is, with no wrapping, so callers work
     * with the androidx ActionMode directly.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return this.delegate.startActionMode(callback);
    }

    @Override
    public void addTab(androidx.appcompat.app.ActionBar.Tab tab, boolean setSelected) {
        this.delegate.addTab(tab, setSelected);
    }

    @Override
    public void setCustomView(View view, androidx.appcompat.app.ActionBar.LayoutParams layoutParams) {
        this.delegate.setCustomView(view, layoutParams);
    }

    /**
     * Only the bits set in mask change: with current options 0b1010, options 0b0100 and mask
     * 0b0110, the result is (0b1010 & ~0b0110) | (0b0100 & 0b0110) = 0b1100.
     */
    @Override
    public void setDisplayOptions(int options, int mask) {
        this.delegate.setDisplayOptions(options, mask);
    }

    @Override
    public void setIcon(Drawable icon) {
        this.delegate.setIcon(icon);
    }

    @Override
    public void setLogo(Drawable logo) {
        this.delegate.setLogo(logo);
    }

    @Override
    public void setSubtitle(int resId) {
        this.delegate.setSubtitle(resId);
    }

    @Override
    public void setTitle(int resId) {
        this.delegate.setTitle(resId);
    }

    @Override
    public void addTab(androidx.appcompat.app.ActionBar.Tab tab, int position) {
        this.delegate.addTab(tab, position);
    }

    @Override
    public void setCustomView(int resId) {
        this.delegate.setCustomView(resId);
    }

    /**
     * Last of four addTab overloads, each forwarded to the matching delegate overload; the
     * delegate interprets position and selection.
     */
    @Override
    public void addTab(androidx.appcompat.app.ActionBar.Tab tab, int position, boolean setSelected) {
        this.delegate.addTab(tab, position, setSelected);
    }
}
