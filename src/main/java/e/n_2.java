package e;

import base.CompatActivity;

/**
 * The base class of the native screens.
 */
public class n_2 extends CompatActivity {
}
