package tv.belsario.webos.command;

import java.util.HashMap;

import tv.belsario.utils.ICommandCallback;

/** Asks the TV (ssap://webapp/launchWebApp) to start the web app with the launch parameters. */
public class LaunchWebAppCommand extends LaunchAppCommand {

    public LaunchWebAppCommand(String appId, HashMap<String, String> params, ICommandCallback<Boolean> callback) {
        // Same payload and reply handling as LaunchAppCommand; only the uri and the key "webAppId"
        // differ.
        super("ssap://webapp/launchWebApp", "webAppId", appId, params, callback);
    }
}
