/*
 * Adds no members to AppCompatActivity; subclasses get its behaviour unchanged.
 */
package lanratia.lapaapp;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity2 extends AppCompatActivity {
}
