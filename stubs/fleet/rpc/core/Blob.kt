// Stand-in for the host IDE's byte blob.
package fleet.rpc.core

class Blob(val bytes: ByteArray) {
  val size: Int get() = bytes.size
}
