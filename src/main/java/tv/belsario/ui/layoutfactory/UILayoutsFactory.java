/*
 * Turns a class name into a LayoutCallback instance by reflection. Names found in classMap are
 * routed to a factory class, which is constructed with this factory's LayoutsConfig and then asked
 * for the same name. Any other name is loaded and built directly through its public no-argument
 * constructor. On a reflection failure the error is printed and logged, and the caller gets null.
 */
package tv.belsario.ui.layoutfactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.layoutviews.LayoutCallback;
import tv.belsario.ui.cards.layoutviews.appinstall.AppInstallContract;
import tv.belsario.ui.layoutviews.contracts.AppInstallLayoutFactory;
import tv.belsario.ui.layoutviews.contracts.LayoutContracts;
import tv.belsario.ui.devicecard.CardContract;
import tv.belsario.ui.devicecard.CardFactory;
import tv.belsario.ui.layouts.cards.deviceselection.DeviceSelectionContract;
import tv.belsario.ui.layouts.cards.deviceselection.DeviceSelectionFactory;
import tv.belsario.ui.firsttimehelp.FirstTimeHelpCardFactory;
import tv.belsario.ui.firsttimehelp.FirstTimeHelpContract;
import tv.belsario.ui.manualinstall.ManualAppInstallCardFactory;
import tv.belsario.ui.manualinstall.ManualAppInstallContract;
import tv.belsario.ui.pairing.PairingCardFactory;
import tv.belsario.ui.pairing.PairingEntryContract;
import tv.belsario.ui.card.player.PlayerCardContract;
import tv.belsario.ui.card.player.PlayerCardFactory;
import tv.belsario.ui.layouts.views.status.StatusCardContract;
import tv.belsario.ui.layouts.views.status.StatusCardFactory;
import tv.belsario.ui.card.switchvideo.SwitchVideoCardFactory;
import tv.belsario.ui.card.switchvideo.SwitchVideoContract;
import tv.belsario.utils.Logger;

public class UILayoutsFactory extends BaseLayoutsFactory {

    private static final String TAG = "UILayoutsFactory";

    // View interface name -> factory that builds the layout for it
    private static final Map<String, String> classMap = new HashMap<String, String>() {
        {
            // Keys are fully qualified interface names, so callers must pass Class.getName() of a
            // contract interface; both the presenter contract and the app install view map to the
            // same factory.
            put(FirstTimeHelpContract.View.class.getName(), FirstTimeHelpCardFactory.class.getName());
            put(DeviceSelectionContract.View.class.getName(), DeviceSelectionFactory.class.getName());
            put(CardContract.View.class.getName(), CardFactory.class.getName());
            put(PairingEntryContract.View.class.getName(), PairingCardFactory.class.getName());
            put(LayoutContracts.PresenterContract.class.getName(), AppInstallLayoutFactory.class.getName());
            put(AppInstallContract.View.class.getName(), AppInstallLayoutFactory.class.getName());
            put(ManualAppInstallContract.View.class.getName(), ManualAppInstallCardFactory.class.getName());
            put(SwitchVideoContract.View.class.getName(), SwitchVideoCardFactory.class.getName());
            put(StatusCardContract.View.class.getName(), StatusCardFactory.class.getName());
            put(PlayerCardContract.View.class.getName(), PlayerCardFactory.class.getName());
        }
    };

    public UILayoutsFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public LayoutCallback createLayout(String className) {

        if (className == null) {
            Logger.w(TAG, "Trying to create layout with null class name");
            return null;
        }

        Object objectView = null;
        try {
            if (classMap.containsKey(className)) {
                String factoryClassName = classMap.get(className);
                // The factory class must have a constructor taking exactly LayoutsConfig, or
                // NoSuchMethodException ends in a null result.
                Class factoryClass = Class.forName(factoryClassName);
                Constructor constructor = factoryClass.getDeclaredConstructor(LayoutsConfig.class);
                BaseLayoutsFactory layoutsFactory = (BaseLayoutsFactory) constructor.newInstance(layoutsConfig);
                // The delegate receives the original interface name, not its own; for example, the
                // app install view name reaches AppInstallLayoutFactory, which picks a card from
                // the configured card type.
                objectView = layoutsFactory.createLayout(className);
            } else {
                // Here className must name a concrete class with a public no-argument constructor;
                // an interface fails with NoSuchMethodException and an abstract class with
                // InstantiationException.
                Class viewClass = Class.forName(className);
                Constructor constructor = viewClass.getConstructor();
                objectView = constructor.newInstance();
            }

            // The cast is not caught, so an object that is not a LayoutCallback throws
            // ClassCastException to the caller; a null from the delegate is returned as is.
            return (LayoutCallback) objectView;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Reached only after one of the caught reflection exceptions; runtime exceptions thrown
        // inside a reflected constructor arrive wrapped in InvocationTargetException and also end
        // here.
        Logger.e(TAG, "Error creating BaseCardView for class = " + className);

        return null;
    }
}
