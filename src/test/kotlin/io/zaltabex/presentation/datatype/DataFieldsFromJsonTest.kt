/*
 * Checks dataFieldsFromJson: how the keys of a JSON object become camelCase variable names, how
 * each value picks a FieldType and nullability, how clashing names get a number, and which input
 * is refused with IllegalArgumentException.
 */
package io.zaltabex.presentation.datatype

import io.zaltabex.domain.datatype.model.dataFieldsFromJson
import io.zaltabex.domain.model.datatype.FieldType
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

/** The rules that turn a pasted JSON object into the fields of a data type. */
class DataFieldsFromJsonTest {
    @Test
    fun keysBecomeTypedCamelCaseFields() {
        // Covers each case in one object: snake_case is camelCased, a null value gives a nullable
        // String, an array takes its element type (empty means String), a nested object becomes a
        // String, and a name starting with a digit gets a field prefix.
        val fields = dataFieldsFromJson(
            """{"user_name": "ana", "age": 31, "score": 4.5, "active": true, "nick": null,
               "tags": ["a"], "ids": [1, 2], "empty": [], "address": {"city": "Lima"}, "2fa": false}""",
        )
        assertEquals(
            listOf("userName", "age", "score", "active", "nick", "tags", "ids", "empty", "address", "field2fa"),
            fields.map { it.variableName },
        )
        assertEquals(
            listOf(
                FieldType.String(), FieldType.Int(), FieldType.Float(), FieldType.Boolean(), FieldType.String(),
                FieldType.String(isList = true), FieldType.Int(isList = true), FieldType.String(isList = true),
                FieldType.String(), FieldType.Boolean(),
            ),
            fields.map { it.fieldType },
        )
        // Only the key whose value is null yields a nullable field.
        assertEquals(listOf("nick"), fields.filter { it.isNullable }.map { it.variableName })
    }

    @Test
    fun quotedNumbersStayStringsAndClashingKeysGetANumber() {
        // A top-level array holding an object is read through that object; "42" in quotes stays a
        // String, and user-id and user_id both become userId, so the second gets 1.
        val fields = dataFieldsFromJson("""[{"id": "42", "user-id": 1, "user_id": 2}]""")
        assertEquals(listOf("id", "userId", "userId1"), fields.map { it.variableName })
        assertEquals(FieldType.String(), fields[0].fieldType)
    }

    @Test
    fun invalidJsonOrNoObjectIsRefused() {
        // Truncated JSON fails to parse and is refused.
        assertFailsWith<IllegalArgumentException> { dataFieldsFromJson("{\"a\": ") }
        // Valid JSON that is not an object is refused with its own message.
        val e = assertFailsWith<IllegalArgumentException> { dataFieldsFromJson("[1, 2]") }
        assertEquals("El JSON debe ser un objeto", e.message)
    }
}
