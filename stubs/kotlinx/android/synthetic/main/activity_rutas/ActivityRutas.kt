// Stand-in for the Kotlin Android Extensions accessors of activity_rutas (a compiler plugin that
// no longer exists): one property per view Rutas uses, each a findViewById of that id.
package kotlinx.android.synthetic.main.activity_rutas

import android.app.Activity
import android.widget.Button
import android.widget.CalendarView
import android.widget.SeekBar
import android.widget.TextView
import com.melrodex.kveridriverlite.R

/**
 * Looked up on every read; Kotlin Android Extensions caches per activity.
 */
val Activity.id_calendario: CalendarView get() = findViewById(R.id.id_calendario)
val Activity.id_barra_hora_in: SeekBar get() = findViewById(R.id.id_barra_hora_in)
val Activity.id_hora_inicio: TextView get() = findViewById(R.id.id_hora_inicio)
val Activity.id_barra_hora_out: SeekBar get() = findViewById(R.id.id_barra_hora_out)
val Activity.id_hora_fin: TextView get() = findViewById(R.id.id_hora_fin)
val Activity.id_barra_coche: SeekBar get() = findViewById(R.id.id_barra_coche)
val Activity.id_coche_seleccionado: TextView get() = findViewById(R.id.id_coche_seleccionado)
val Activity.id_boton_calculo_rutas: Button get() = findViewById(R.id.id_boton_calculo_rutas)
