package io.zaltabex.domain.model.project

import com.charleskorn.kaml.Yaml
import com.charleskorn.kaml.YamlConfiguration

/** The YAML format of a project file: every field written, unknown keys skipped on reading. */
private val projectYaml = Yaml(
    configuration = YamlConfiguration(encodeDefaults = true, strictMode = false),
)

/** The project as YAML text, the form a git repository keeps it in (`project.yaml`). */
fun Project.serialize(): String = projectYaml.encodeToString(Project.serializer(), this)

/** Reads a project back from the text [serialize] wrote. */
fun projectFromYaml(yaml: String): Project = projectYaml.decodeFromString(Project.serializer(), yaml)
