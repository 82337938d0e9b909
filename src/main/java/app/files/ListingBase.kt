package app.files

// Base of the file listing helpers; PathUtils extends it.
abstract class ListingBase
