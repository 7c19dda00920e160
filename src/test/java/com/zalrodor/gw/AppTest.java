/*
 * Robolectric tests check the app's resources and its entry point. They check that the launcher
 * intent resolves to MainActivity and shows three views, that every generated R constant names a
 * resource of matching type and name, that all layouts inflate and together declare every id, and
 * that FullscreenTheme maps buttonBarStyle to ButtonBar. All tests share one Resources from the
 * test application.
 */
package com.zalrodor.gw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void launcherStartsMainActivityShowingMain() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.zalrodor.gw");
        // resolveActivity returns null when nothing matches, so a missing launcher filter fails
        // here rather than at the assertion.
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        assertEquals(MainActivity.class.getName(), name);
        // setup() takes the activity through its lifecycle, so the layout is inflated before
        // findViewById.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
        StringBuilder shown = new StringBuilder(activity.getTitle() + " shows layout main:");
        for (int id : new int[] {R.id.forum_context, R.id.my_progress, R.id.progressBar1}) {
            // An absent id gives null, which throws on getClass and fails the test; the summary is
            // only printed.
            View view = activity.findViewById(id);
            shown.append(' ').append(view.getClass().getSimpleName()).append(' ').append(res.getResourceEntryName(id));
        }
        System.out.println(shown);
    }

    @Test
    public void everyRFieldResolvesToAResourceOfItsNameAndType() throws Exception {
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getFields()) {
                if (type == R.styleable.class) {
                    // Only int fields are indexes: Foo_bar holding 2 means element 2 of array Foo
                    // must be attr/bar; the split limit keeps later underscores in the attribute
                    // name.
                    if (field.getType() == int.class) {
                        String[] parts = field.getName().split("_", 2);
                        int[] attrs = (int[]) R.styleable.class.getField(parts[0]).get(null);
                        assertEquals("com.zalrodor.gw:attr/" + parts[1], res.getResourceName(attrs[field.getInt(null)]));
                    }
                } else {
                    // For example, R.id.my_progress must resolve to
                    // com.zalrodor.gw:id/my_progress.
                    assertEquals("com.zalrodor.gw:" + type.getSimpleName() + "/" + field.getName(), res.getResourceName(field.getInt(null)));
                }
            }
        }
    }

    @Test
    public void everyLayoutInflatesAndTogetherTheyHoldEveryId() throws Exception {
        // An activity context lets theme attributes inside the layouts resolve while inflating.
        LayoutInflater inflater = LayoutInflater.from(Robolectric.buildActivity(MainActivity.class).setup().get());
        Set<Integer> found = new HashSet<>();
        for (Field layout : R.layout.class.getFields()) {
            collectIds(inflater.inflate(layout.getInt(null), null), found);
        }
        for (Field id : R.id.class.getFields()) {
            assertTrue(id.getName(), found.contains(id.getInt(null)));
        }
    }

    private static void collectIds(View view, Set<Integer> found) {
        // Views without an id add View.NO_ID, which matches no R.id field.
        found.add(view.getId());
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                collectIds(group.getChildAt(i), found);
            }
        }
    }

    @Test
    public void fullscreenThemeResolvesButtonBarStyle() {
        Resources.Theme theme = res.newTheme();
        theme.applyStyle(R.style.FullscreenTheme, true);
        TypedValue value = new TypedValue();
        // Passing false keeps the reference unresolved, so data holds the style id itself.
        assertTrue(theme.resolveAttribute(R.attr.buttonBarStyle, value, false));
        assertEquals(R.style.ButtonBar, value.data);
    }
}
