package com.example.glink;

import android.app.Activity;

// SKELETON: to be written
public class PaypalActivity extends Activity {

}
