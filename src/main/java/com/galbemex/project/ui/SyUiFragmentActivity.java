package com.galbemex.project.ui;

/**
 * A screen that hosts support fragments: SyUiActivity's steps, on a FragmentActivity.
 */
public abstract class SyUiFragmentActivity extends SyUiActivity {
}
