package co.melrenex.pinkbird.util

fun log(obj: Any?, msg: String){
  // intentionally produces no output
}
