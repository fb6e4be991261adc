package com.example.glink;

import android.app.Activity;

// SKELETON: to be written
public class LoginActivity extends Activity {

}
