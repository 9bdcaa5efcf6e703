package net.calretor.everdrop.core;

import static net.calretor.everdrop.core.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import net.calretor.everdrop.core.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @Test
    public void signInShowsUserAndOpensNoteList() throws Exception {
        useAccount(mTmp.getRoot(), note("g1", "Alpha", NB_WORK, 1000L, TAG_RED));
        MainActivity main = startMain();
        signIn(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llDrawerMenuLogined).getVisibility());
        assertEquals("(tester)", ((TextView) main.findViewById(R.id.tvUserId)).getText().toString());
        assertEquals("50", ((TextView) main.findViewById(R.id.tvPoint)).getText().toString());
    }
}
