/*
 * Picks which device selection fragment to build from the layouts config and the current video
 * session. The layout id argument is not used.
 */
package tv.belsario.ui.layouts.cards.deviceselection;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.LayoutsConfig.CardType;
import tv.belsario.api.LayoutsConfig.WorkflowType;
import tv.belsario.video2.VideoSessionManager;
import tv.belsario.ui.layoutviews.LayoutCallback;
import tv.belsario.ui.layoutfactory.BaseLayoutsFactory;

public class DeviceSelectionFactory extends BaseLayoutsFactory {

    public DeviceSelectionFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public LayoutCallback createLayout(String layoutId) {
        CardType cardType = layoutsConfig.getDeviceSelectionCardType();
        WorkflowType workflow = layoutsConfig.getWorkflowType();
        // A non-styleable card type gives DeviceSelectionFragment. A styleable card with a
        // Chromecast workflow gives DeviceSelectionCastFragment when no video is requested, and
        // SmartPlayFragment otherwise. A styleable card with any other workflow gives
        // StyleableDeviceSelectionFragment. Because equals is called on the constants, a null card
        // type or workflow falls to the else branches instead of throwing.
        if (CardType.STYLEABLE.equals(cardType)) {
            if (WorkflowType.CHROMECAST.equals(workflow)) {
                if (null == VideoSessionManager.getInstance().getRequestedVideo()) {
                    return new DeviceSelectionCastFragment();
                } else {
                    return new SmartPlayFragment();
                }
            } else {
                return new StyleableDeviceSelectionFragment();
            }
        } else {
            return new DeviceSelectionFragment();
        }
    }
}
