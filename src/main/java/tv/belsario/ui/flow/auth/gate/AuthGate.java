package tv.belsario.ui.flow.auth.gate;

import android.app.Activity;

import tv.belsario.api.BelsarioContext;
import tv.belsario.video2.VideoSessionManager;
import tv.belsario.ui.flow.base.AsyncState;
import tv.belsario.ui.flow.base.NodeState;
import tv.belsario.ui.flow.finish.FinishState;
import tv.belsario.ui.manager.CardManager;
import tv.belsario.utils.Logger;
import tv.belsario.video.VideoItem2;

/**
 *
 * This gate state determines whether the requested video needs authentication
 * and whether the user has already authenticated.
 *
 * This gate does not view any cards directly -- it only determines if the
 * authentication process will launch. If it does, it finishes this branch
 * with a FinishState.
 */
public class AuthGate extends AsyncState {

    public AuthGate(NodeState parent) {
        super(parent);
    }

    @Override
    public boolean start() {

        if (!super.start()) return false;

        // Without an authentication adapter there is nothing to launch, so the gate finishes
        // straight away and the flow carries on.
        if (BelsarioContext.getInstance().getAuthenticationAdapter() == null) {
            Logger.d(logTag, "NO AUTH: adapter not set");
            finish();
            return true;
        }

        VideoItem2 requestedVideo = VideoSessionManager.getInstance().getRequestedVideo();
        // A null requested video is treated the same as a video that needs no authentication.
        if ((requestedVideo == null) || (!requestedVideo.getMetadata().isAuthenticationRequired())) {
            Logger.d(logTag, "NO AUTH: no requested video or auth not required");
            finish();
            return true;
        }

        // Start authorization only if the user's authentication status is unknown
        // and the user is not authorized to play the requested video
        if ((BelsarioContext.getInstance().getAuthenticationAdapter().getUserAuthenticationStatus() == null)
                && !BelsarioContext.getInstance().getAuthorizationAdapter().isUserAuthorizedToPlay(requestedVideo.getAppVideo())) {
            Logger.d(logTag, "START AUTH: Starting authorization");

            // Authentication is launched from the activity that launched the cards; the flow does
            // not wait for its result.
            Activity activity = CardManager.getInstance().getLaunchingActivity();
            BelsarioContext.getInstance().getAuthenticationAdapter().startUserAuthentication(activity);

            // Finishing through a FinishState child makes the parent end its whole branch instead
            // of resuming to the next step.
            finishNode(new FinishState(this));
            return true;
        }
        // Reached both when the status is already known and when the user is authorized, so a
        // known status skips authentication.
        Logger.d(logTag, "YES AUTH: User already authorized");
        finish();
        return true;
    }

}
