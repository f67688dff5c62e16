// Stand-in helper shared by the ad SDK stand-ins (TopOn, Kuaishou, GDT, Funshion, Pangle, YunBao API mode): the plain
// placeholder view an ad shows where the SDK would draw, and the main-thread posting of SDK answers.
package stubs.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdStandIn {

    /** A solid-colour view with the given word. */
    public static View placeholder(Context context, int colour, String word) {
        TextView view = new TextView(context);
        view.setText(word);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(colour);
        return view;
    }

    /** Runs an SDK answer on the main thread, as the SDKs answer. */
    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** Placement ids are numbers; anything else the stand-ins cannot read. */
    public static boolean readable(String posId) {
        return posId != null && posId.matches("[0-9]+");
    }

    /** Prints what is shown ("ad shown: ks reward 4001 portrait"). */
    public static void shown(String what) {
        System.out.println("ad shown: " + what);
    }

    /**
     * A full-screen video ad: covers the activity with a placeholder, prints what is shown, runs the
     * ad's callbacks in their order, and takes the placeholder away again (the ad's close).
     */
    public static void play(final Context context, final int colour, final String what, final Runnable callbacks) {
        post(new Runnable() {
            @Override
            public void run() {
                View view = placeholder(context, colour, what);
                if (context instanceof Activity) {
                    ((Activity) context).addContentView(view, new ViewGroup.LayoutParams(-1, -1));
                }
                shown(what);
                callbacks.run();
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            }
        });
    }
}
