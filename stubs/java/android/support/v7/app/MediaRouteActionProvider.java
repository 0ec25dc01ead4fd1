// Stand-in for mediarouter-v7's android.support.v7.app.MediaRouteActionProvider (no registry
// serves it): the action provider a menu item names (app:actionProviderClass) to show a
// MediaRouteButton in the app bar. Subclasses may override onCreateMediaRouteButton().
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.view.View;

/**
 * The library provider hides its menu item until a matching route is available; this stub
 * overrides no visibility method, leaving the item's own visibility.
 */
public class MediaRouteActionProvider extends ActionProvider {

    private MediaRouteSelector selector = MediaRouteSelector.EMPTY;
    private MediaRouteButton button;

    public MediaRouteActionProvider(Context context) {
        super(context);
    }

    public MediaRouteSelector getRouteSelector() {
        return selector;
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        if (selector == null) {
            throw new IllegalArgumentException("selector must not be null");
        }
        this.selector = selector;
        if (button != null) {
            button.setRouteSelector(selector);
        }
    }

    public MediaRouteButton getMediaRouteButton() {
        return button;
    }

    public MediaRouteButton onCreateMediaRouteButton() {
        return new MediaRouteButton(getContext());
    }

    @Override
    public View onCreateActionView() {
        button = onCreateMediaRouteButton();
        button.setRouteSelector(selector);
        return button;
    }

    @Override
    public boolean onPerformDefaultAction() {
        return button != null && button.showDialog();
    }
}
