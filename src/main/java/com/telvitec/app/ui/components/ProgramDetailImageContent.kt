/*
 * Shows a program's artist image as a full-width banner 240 dp tall, inside a program detail
 * column.
 */
package com.telvitec.app.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.telvitec.app.domain.model.RadioProgram

@Composable
internal fun ColumnScope.ProgramDetailImageContent(
    program: RadioProgram,
) {
  // The address is built from the program id and the artistImage file name, and without a file
  // name the model is null.
  AsyncImage(
    model = program.artistImage?.let {
      "https://files.example/api/files/pbc_932572383/${program.id}/$it?thumb=800x0"
    },
    contentDescription = program.programName,
    modifier = Modifier
      .fillMaxWidth()
      .height(240.dp)
  )
}
