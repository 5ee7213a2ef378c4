// Starts the app in its host, Robolectric, with the services' stand-in running, the way Android
// starts it; then prints the texts on the screen and writes a PNG of it (target/screen.png).
//   mvn -q test -Dtest=StartApp                                  the launcher activity
//   mvn -q test -Dtest=StartApp -Dstart=MainActivity             another activity by name
//   mvn -q test -Dtest=StartApp -Dstart=widget                   adds a widget: its configure activity
//                                                                opens, and the widget is printed too
//   -Dsteps="type:Lon;wait;pick:0;click:Create"                 what a person does, in order: type into
//                                                                the focused (or first) field, click a view by its text,
//                                                                pick:N the Nth suggestion of the field,
//                                                                back, wait (seconds, 3 by default)
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telrirex.techno.apps.weather.forecast.update.R;
import com.telrirex.techno.apps.weather.forecast.update.widget.WeatherWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import standin.ServicesStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics make view.draw paint real pixels for the PNG; the qualifiers fix a 360 × 640 dp
 * screen at xhdpi, twice mdpi density, so 720 × 1280 pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Class names given in -Dstart are relative to this prefix, which is why
     * "widget.WeatherWidgetConfigure" names the configure activity.
     */
    private static final String APP = "com.telrirex.techno.apps.weather.forecast.update.";

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    /**
     * Holds the opened activities, newest first; activity is kept equal to the top as finished
     * ones are popped.
     */
    private final Deque<Activity> backStack = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        ServicesStandIn.startAsProxy();
        // Frames come as the clock moves, not on their own: the screen's endless zoom would
        // otherwise never let the main thread idle.
        ShadowChoreographer.setPaused(true);
        String start = System.getProperty("start", "ScrollableTabsActivity");
        // An id given with -DwidgetId is passed on; otherwise only the "widget" start makes one,
        // and with INVALID_APPWIDGET_ID no widget is printed.
        int widgetId = Integer.getInteger("widgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        if (start.equals("widget")) {
            widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WeatherWidgetProvider.class, R.layout.widget_layout);
            start = "widget.WeatherWidgetConfigure";
        }
        // Every started activity gets the widget id extra, whatever its class.
        Intent intent = new Intent(app, Class.forName(APP + start)).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        open(intent);
        // With no -Dsteps the split gives one empty step, so the loop still settles a second and
        // opens whatever the first screen started.
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.startsWith("type:")) {
                field(topWindow()).setText(step.substring(5));
            } else if (step.startsWith("click:")) {
                // Only a shown view whose text matches exactly is clicked, and the first in
                // depth-first order wins.
                View view = find(topWindow(), step.substring(6));
                if (view == null) throw new AssertionError("Nothing on the screen says " + step.substring(6));
                view.performClick();
            } else if (step.startsWith("pick:")) {
                // A tap on that row of the drop-down list, which shows the field's adapter.
                AutoCompleteTextView field = (AutoCompleteTextView) field(topWindow());
                ListView dropDown = new ListView(activity);
                dropDown.setAdapter(field.getAdapter());
                // N counts from 0 and is passed as both the position and the id.
                int row = Integer.parseInt(step.substring(5));
                field.getOnItemClickListener().onItemClick(dropDown, null, row, row);
            } else if (step.equals("back")) {
                activity.onBackPressed();
            } else if (step.startsWith("wait")) {
                // A bare "wait" is 3 s, and "wait:10" is 10 s, read from the text after the colon.
                settle(step.length() > 5 ? Integer.parseInt(step.substring(5)) : 3);
            }
            if (!step.isEmpty()) {
                System.out.println("> " + step);
            }
            // Each step gets one more second, then at most one started activity is taken; intents
            // for other packages, such as web or store links, are only printed.
            settle(1);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                System.out.println("started: " + next);
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    open(next);
                }
            }
            // A finished activity uncovers the one below it.
            while (activity.isFinishing() && backStack.size() > 1) {
                backStack.pop();
                activity = backStack.peek();
            }
        }
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        print(topWindow(), "");
        EditText field = field(topWindow());
        if (field instanceof AutoCompleteTextView && ((AutoCompleteTextView) field).getAdapter() != null) {
            // Suggestions are printed using their items' toString.
            for (int i = 0; i < ((AutoCompleteTextView) field).getAdapter().getCount(); i++) {
                System.out.println("suggestion " + i + ": " + ((AutoCompleteTextView) field).getAdapter().getItem(i));
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        png(topWindow(), "target/screen.png");
        // The widget view is not in a window, so it is given an exact 1000 × 300 pixel size and
        // laid out before it is printed and drawn.
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID && shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId) != null) {
            View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
            System.out.println("== widget " + widgetId);
            widget.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            widget.layout(0, 0, 1000, 300);
            print(widget, "");
            png(widget, "target/widget.png");
        }
    }

    /**
     * The class comes from the intent's component; setup takes the activity through create, start
     * and resume and makes it visible, and three seconds let its first loads finish.
     */
    private void open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(type, intent).setup().get();
        backStack.push(activity);
        settle(3);
    }

    /** Lets the main thread and the background work (network, database) run for some seconds. */
    private static void settle(int seconds) throws InterruptedException {
        // Runs ten rounds per second: each moves the main looper's clock 100 ms, then sleeps 100
        // ms of real time so network and database threads can post back.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** The shown dialog's window, else the activity's. */
    private View topWindow() {
        // A dialog counts only while it is showing, so a dismissed latest dialog leaves the
        // activity's window on top.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            return ShadowDialog.getLatestDialog().getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
    }

    /** The focused field, else the first one on the screen. */
    private EditText field(View view) {
        // The focus check repeats at every level, so a focused field wins even over the given
        // view; otherwise the search goes depth first in child order.
        if (activity.getCurrentFocus() instanceof EditText) return (EditText) activity.getCurrentFocus();
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        // The match needs the exact text and needs the view and all its parents shown, so hidden
        // views with the same text are passed over.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE hides its whole subtree from the printout, and each level
        // adds one space of indent.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + " ");
            }
        }
    }

    private static void png(View view, String file) throws Exception {
        // createBitmap rejects a zero width or height, so a view that was never laid out still
        // gets a 1 × 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }
}
