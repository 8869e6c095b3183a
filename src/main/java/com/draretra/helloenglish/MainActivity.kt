/*
 * Launches the app as a plain FlutterActivity with no added Android behaviour.
 */
package com.draretra.helloenglish

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity()
