package com.lorrevan.blooddonation;

import androidx.appcompat.app.AppCompatActivity;

/** Started by ViewActivity; its own screen is not part of this project. */
public class ProActivity extends AppCompatActivity {
}
