// Stand-in for the Applozic chat SDK's conversation screen: shows whom the conversation is with; see README.
package com.applozic.mobicomkit.uiwidgets.conversation.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ConversationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String name = getIntent().getStringExtra("displayName");
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText(name == null ? "Conversations" : "Conversation with " + name);
		setContentView(text);
	}
}
