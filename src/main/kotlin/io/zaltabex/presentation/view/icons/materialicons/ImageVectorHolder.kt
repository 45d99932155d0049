/*
 * Lists the Material icons a user can pick, with one enum per style, and stores a pick as a short
 * string. Each style enum implements ImageVectorHolder. The constant's own identifier serves as
 * the icon name, and the enum class's simple name serves as the style. Both codeName and the
 * serializer build their text from those two parts. Reading goes back through MaterialIcon.valueOf
 * to the matching enum's entries, so the five enum class names must spell the MaterialIcon
 * constants exactly.
 */
package io.zaltabex.presentation.view.icons.materialicons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material.icons.outlined.ArrowForward
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.DateRange
import androidx.compose.material.icons.outlined.Face
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material.icons.outlined.Done
import androidx.compose.material.icons.outlined.Send
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.ArrowForward
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Menu
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material.icons.rounded.ShoppingCart
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.Phone
import androidx.compose.material.icons.rounded.Place
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.AccountCircle
import androidx.compose.material.icons.rounded.DateRange
import androidx.compose.material.icons.rounded.Face
import androidx.compose.material.icons.rounded.Build
import androidx.compose.material.icons.rounded.Done
import androidx.compose.material.icons.rounded.Send
import androidx.compose.material.icons.sharp.Add
import androidx.compose.material.icons.sharp.ArrowBack
import androidx.compose.material.icons.sharp.ArrowForward
import androidx.compose.material.icons.sharp.Check
import androidx.compose.material.icons.sharp.Close
import androidx.compose.material.icons.sharp.Delete
import androidx.compose.material.icons.sharp.Edit
import androidx.compose.material.icons.sharp.Favorite
import androidx.compose.material.icons.sharp.Home
import androidx.compose.material.icons.sharp.Info
import androidx.compose.material.icons.sharp.Menu
import androidx.compose.material.icons.sharp.MoreVert
import androidx.compose.material.icons.sharp.Notifications
import androidx.compose.material.icons.sharp.Person
import androidx.compose.material.icons.sharp.Search
import androidx.compose.material.icons.sharp.Settings
import androidx.compose.material.icons.sharp.Share
import androidx.compose.material.icons.sharp.ShoppingCart
import androidx.compose.material.icons.sharp.Star
import androidx.compose.material.icons.sharp.Email
import androidx.compose.material.icons.sharp.Phone
import androidx.compose.material.icons.sharp.Place
import androidx.compose.material.icons.sharp.Refresh
import androidx.compose.material.icons.sharp.Lock
import androidx.compose.material.icons.sharp.AccountCircle
import androidx.compose.material.icons.sharp.DateRange
import androidx.compose.material.icons.sharp.Face
import androidx.compose.material.icons.sharp.Build
import androidx.compose.material.icons.sharp.Done
import androidx.compose.material.icons.sharp.Send
import androidx.compose.material.icons.twotone.Add
import androidx.compose.material.icons.twotone.ArrowBack
import androidx.compose.material.icons.twotone.ArrowForward
import androidx.compose.material.icons.twotone.Check
import androidx.compose.material.icons.twotone.Close
import androidx.compose.material.icons.twotone.Delete
import androidx.compose.material.icons.twotone.Edit
import androidx.compose.material.icons.twotone.Favorite
import androidx.compose.material.icons.twotone.Home
import androidx.compose.material.icons.twotone.Info
import androidx.compose.material.icons.twotone.Menu
import androidx.compose.material.icons.twotone.MoreVert
import androidx.compose.material.icons.twotone.Notifications
import androidx.compose.material.icons.twotone.Person
import androidx.compose.material.icons.twotone.Search
import androidx.compose.material.icons.twotone.Settings
import androidx.compose.material.icons.twotone.Share
import androidx.compose.material.icons.twotone.ShoppingCart
import androidx.compose.material.icons.twotone.Star
import androidx.compose.material.icons.twotone.Email
import androidx.compose.material.icons.twotone.Phone
import androidx.compose.material.icons.twotone.Place
import androidx.compose.material.icons.twotone.Refresh
import androidx.compose.material.icons.twotone.Lock
import androidx.compose.material.icons.twotone.AccountCircle
import androidx.compose.material.icons.twotone.DateRange
import androidx.compose.material.icons.twotone.Face
import androidx.compose.material.icons.twotone.Build
import androidx.compose.material.icons.twotone.Done
import androidx.compose.material.icons.twotone.Send
import androidx.compose.ui.graphics.vector.ImageVector
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** A Material icon the user can pick: its [name] and the [imageVector] it draws. */
@Serializable(with = ImageVectorHolderSerializer::class)
interface ImageVectorHolder {
    /**
     * Enum implementers supply this through Enum.name, which is the constant's identifier, such as
     * `Home`. It is the part after the dot in both the saved string and codeName.
     */
    val name: String
    /**
     * Each enum constant supplies this through its constructor argument, taken from the Icons set
     * of the same style.
     */
    val imageVector: ImageVector

    /** The icon's Kotlin expression, e.g. `Icons.Outlined.Home`. */
    val codeName: String get() = "Icons.${(this as Enum<*>)::class.simpleName}.$name"
}

/** The styles the icon picker filters by. */
enum class MaterialIcon { Outlined, Filled, Rounded, Sharp, TwoTone }

/** The Outlined icons the picker offers. */
enum class Outlined(override val imageVector: ImageVector) : ImageVectorHolder {
    /**
     * Each of the five style enums lists the same 30 names in the same order. A constant's name
     * must equal the Material icon property it wraps, because codeName turns Outlined.Add into
     * `Icons.Outlined.Add`.
     */
    Add(Icons.Outlined.Add),
    ArrowBack(Icons.Outlined.ArrowBack),
    ArrowForward(Icons.Outlined.ArrowForward),
    Check(Icons.Outlined.Check),
    Close(Icons.Outlined.Close),
    Delete(Icons.Outlined.Delete),
    Edit(Icons.Outlined.Edit),
    Favorite(Icons.Outlined.Favorite),
    Home(Icons.Outlined.Home),
    Info(Icons.Outlined.Info),
    Menu(Icons.Outlined.Menu),
    MoreVert(Icons.Outlined.MoreVert),
    Notifications(Icons.Outlined.Notifications),
    Person(Icons.Outlined.Person),
    Search(Icons.Outlined.Search),
    Settings(Icons.Outlined.Settings),
    Share(Icons.Outlined.Share),
    ShoppingCart(Icons.Outlined.ShoppingCart),
    Star(Icons.Outlined.Star),
    Email(Icons.Outlined.Email),
    Phone(Icons.Outlined.Phone),
    Place(Icons.Outlined.Place),
    Refresh(Icons.Outlined.Refresh),
    Lock(Icons.Outlined.Lock),
    AccountCircle(Icons.Outlined.AccountCircle),
    DateRange(Icons.Outlined.DateRange),
    Face(Icons.Outlined.Face),
    Build(Icons.Outlined.Build),
    Done(Icons.Outlined.Done),
    /**
     * Deserializing looks a name up only within its own style. An icon added to one style and not
     * the others can therefore be read back only under that style.
     */
    Send(Icons.Outlined.Send),
}

/** The Filled icons the picker offers. */
enum class Filled(override val imageVector: ImageVector) : ImageVectorHolder {
    /**
     * For Filled.Home, codeName gives `Icons.Filled.Home` and the serializer writes `Filled.Home`,
     * which reads back as this same constant.
     */
    Add(Icons.Filled.Add),
    ArrowBack(Icons.Filled.ArrowBack),
    ArrowForward(Icons.Filled.ArrowForward),
    Check(Icons.Filled.Check),
    Close(Icons.Filled.Close),
    Delete(Icons.Filled.Delete),
    Edit(Icons.Filled.Edit),
    Favorite(Icons.Filled.Favorite),
    Home(Icons.Filled.Home),
    Info(Icons.Filled.Info),
    Menu(Icons.Filled.Menu),
    MoreVert(Icons.Filled.MoreVert),
    Notifications(Icons.Filled.Notifications),
    Person(Icons.Filled.Person),
    Search(Icons.Filled.Search),
    Settings(Icons.Filled.Settings),
    Share(Icons.Filled.Share),
    ShoppingCart(Icons.Filled.ShoppingCart),
    Star(Icons.Filled.Star),
    Email(Icons.Filled.Email),
    Phone(Icons.Filled.Phone),
    Place(Icons.Filled.Place),
    Refresh(Icons.Filled.Refresh),
    Lock(Icons.Filled.Lock),
    AccountCircle(Icons.Filled.AccountCircle),
    DateRange(Icons.Filled.DateRange),
    Face(Icons.Filled.Face),
    Build(Icons.Filled.Build),
    Done(Icons.Filled.Done),
    Send(Icons.Filled.Send),
}

/** The Rounded icons the picker offers. */
enum class Rounded(override val imageVector: ImageVector) : ImageVectorHolder {
    /**
     * A Rounded entry is saved as `Rounded.<Name>`, and MaterialIcon.valueOf("Rounded") sends
     * reading back to Rounded.entries.
     */
    Add(Icons.Rounded.Add),
    ArrowBack(Icons.Rounded.ArrowBack),
    ArrowForward(Icons.Rounded.ArrowForward),
    Check(Icons.Rounded.Check),
    Close(Icons.Rounded.Close),
    Delete(Icons.Rounded.Delete),
    Edit(Icons.Rounded.Edit),
    Favorite(Icons.Rounded.Favorite),
    Home(Icons.Rounded.Home),
    Info(Icons.Rounded.Info),
    Menu(Icons.Rounded.Menu),
    MoreVert(Icons.Rounded.MoreVert),
    Notifications(Icons.Rounded.Notifications),
    Person(Icons.Rounded.Person),
    Search(Icons.Rounded.Search),
    Settings(Icons.Rounded.Settings),
    Share(Icons.Rounded.Share),
    ShoppingCart(Icons.Rounded.ShoppingCart),
    Star(Icons.Rounded.Star),
    Email(Icons.Rounded.Email),
    Phone(Icons.Rounded.Phone),
    Place(Icons.Rounded.Place),
    Refresh(Icons.Rounded.Refresh),
    Lock(Icons.Rounded.Lock),
    AccountCircle(Icons.Rounded.AccountCircle),
    DateRange(Icons.Rounded.DateRange),
    Face(Icons.Rounded.Face),
    Build(Icons.Rounded.Build),
    Done(Icons.Rounded.Done),
    Send(Icons.Rounded.Send),
}

/** The Sharp icons the picker offers. */
enum class Sharp(override val imageVector: ImageVector) : ImageVectorHolder {
    /**
     * A Sharp entry is saved as `Sharp.<Name>`. For example, Sharp.Lock is written as `Sharp.Lock`
     * and is found again by name in Sharp.entries.
     */
    Add(Icons.Sharp.Add),
    ArrowBack(Icons.Sharp.ArrowBack),
    ArrowForward(Icons.Sharp.ArrowForward),
    Check(Icons.Sharp.Check),
    Close(Icons.Sharp.Close),
    Delete(Icons.Sharp.Delete),
    Edit(Icons.Sharp.Edit),
    Favorite(Icons.Sharp.Favorite),
    Home(Icons.Sharp.Home),
    Info(Icons.Sharp.Info),
    Menu(Icons.Sharp.Menu),
    MoreVert(Icons.Sharp.MoreVert),
    Notifications(Icons.Sharp.Notifications),
    Person(Icons.Sharp.Person),
    Search(Icons.Sharp.Search),
    Settings(Icons.Sharp.Settings),
    Share(Icons.Sharp.Share),
    ShoppingCart(Icons.Sharp.ShoppingCart),
    Star(Icons.Sharp.Star),
    Email(Icons.Sharp.Email),
    Phone(Icons.Sharp.Phone),
    Place(Icons.Sharp.Place),
    Refresh(Icons.Sharp.Refresh),
    Lock(Icons.Sharp.Lock),
    AccountCircle(Icons.Sharp.AccountCircle),
    DateRange(Icons.Sharp.DateRange),
    Face(Icons.Sharp.Face),
    Build(Icons.Sharp.Build),
    Done(Icons.Sharp.Done),
    Send(Icons.Sharp.Send),
}

/** The TwoTone icons the picker offers. */
enum class TwoTone(override val imageVector: ImageVector) : ImageVectorHolder {
    /**
     * The class is spelled TwoTone, the same as Icons.TwoTone and the MaterialIcon constant. That
     * is why `TwoTone.Send` decodes, while a different spelling here would make valueOf throw.
     */
    Add(Icons.TwoTone.Add),
    ArrowBack(Icons.TwoTone.ArrowBack),
    ArrowForward(Icons.TwoTone.ArrowForward),
    Check(Icons.TwoTone.Check),
    Close(Icons.TwoTone.Close),
    Delete(Icons.TwoTone.Delete),
    Edit(Icons.TwoTone.Edit),
    Favorite(Icons.TwoTone.Favorite),
    Home(Icons.TwoTone.Home),
    Info(Icons.TwoTone.Info),
    Menu(Icons.TwoTone.Menu),
    MoreVert(Icons.TwoTone.MoreVert),
    Notifications(Icons.TwoTone.Notifications),
    Person(Icons.TwoTone.Person),
    Search(Icons.TwoTone.Search),
    Settings(Icons.TwoTone.Settings),
    Share(Icons.TwoTone.Share),
    ShoppingCart(Icons.TwoTone.ShoppingCart),
    Star(Icons.TwoTone.Star),
    Email(Icons.TwoTone.Email),
    Phone(Icons.TwoTone.Phone),
    Place(Icons.TwoTone.Place),
    Refresh(Icons.TwoTone.Refresh),
    Lock(Icons.TwoTone.Lock),
    AccountCircle(Icons.TwoTone.AccountCircle),
    DateRange(Icons.TwoTone.DateRange),
    Face(Icons.TwoTone.Face),
    Build(Icons.TwoTone.Build),
    Done(Icons.TwoTone.Done),
    Send(Icons.TwoTone.Send),
}

/** Saves an icon as `Style.Name`. */
object ImageVectorHolderSerializer : KSerializer<ImageVectorHolder> {
    /**
     * It is declared as a primitive STRING, so a format encodes an icon as one plain string value
     * and not as a nested object.
     */
    override val descriptor = PrimitiveSerialDescriptor("ImageVectorHolder", PrimitiveKind.STRING)

    /**
     * The value is cast to Enum to read its class's simple name, so only enum implementers of
     * ImageVectorHolder can be written. Example: Rounded.Star is written as `Rounded.Star`.
     */
    override fun serialize(encoder: Encoder, value: ImageVectorHolder) =
        encoder.encodeString("${(value as Enum<*>)::class.simpleName}.${value.name}")

    /**
     * Reverses serialize. It splits off the style, selects that style's entries and returns the
     * entry whose name matches.
     */
    override fun deserialize(decoder: Decoder): ImageVectorHolder {
        // With limit = 2 the text is split at the first dot only, so `Outlined.Home` gives style
        // `Outlined` and name `Home`. A string without a dot gives a single part, and the
        // destructuring then throws IndexOutOfBoundsException.
        val (style, name) = decoder.decodeString().split(".", limit = 2)
        // valueOf compares case-sensitively and throws IllegalArgumentException for an unknown
        // style, such as `Bold.Home` or `outlined.Home`. Because the result is typed as
        // List<ImageVectorHolder>, all five branches share the one lookup below, and the when
        // covers every MaterialIcon constant.
        val entries: List<ImageVectorHolder> = when (MaterialIcon.valueOf(style)) {
            MaterialIcon.Outlined -> Outlined.entries
            MaterialIcon.Filled -> Filled.entries
            MaterialIcon.Rounded -> Rounded.entries
            MaterialIcon.Sharp -> Sharp.entries
            MaterialIcon.TwoTone -> TwoTone.entries
        }
        // Names are compared exactly. When no entry matches, as with `Filled.Foo`, first throws
        // NoSuchElementException.
        return entries.first { it.name == name }
    }
}
