// Stand-in for the host IDE's entity database: a plain in-memory store of entities and their attributes.
package com.jetbrains.rhizomedb

import kotlinx.coroutines.flow.MutableStateFlow

class Attribute<E : Entity, V>(val name: String)

abstract class Entity {
  internal val values: MutableMap<Attribute<*, *>, Any?> = mutableMapOf()

  @Suppress("UNCHECKED_CAST")
  operator fun <E : Entity, V> get(attribute: Attribute<E, V>): V = synchronized(DB) { values[attribute] as V }
}

object DB {
  internal val entities: MutableList<Entity> = mutableListOf()
  val version: MutableStateFlow<Long> = MutableStateFlow(0L)

  internal fun changed() {
    version.value += 1
  }
}

interface ChangeScope {
  operator fun <E : Entity, V> set(entity: E, attribute: Attribute<E, V>, value: V) {
    synchronized(DB) { entity.values[attribute] = value }
  }

  fun <E : Entity> new(entity: E, init: ChangeScope.(E) -> Unit = {}): E {
    synchronized(DB) { DB.entities.add(entity) }
    init(entity)
    return entity
  }

  fun delete(entity: Entity) {
    synchronized(DB) { DB.entities.remove(entity) }
  }
}

fun Entity.exists(): Boolean = synchronized(DB) { this in DB.entities }

fun <E : Entity, V> entities(attribute: Attribute<E, V>, value: V): List<E> = synchronized(DB) {
  @Suppress("UNCHECKED_CAST")
  DB.entities.filter { it.values.containsKey(attribute) && it.values[attribute] == value } as List<E>
}

fun <E : Entity, V> entityOnNonUniqueAttribute(attribute: Attribute<E, V>, value: V): E? = entities(attribute, value).firstOrNull()

fun <E : Entity, V> entity(attribute: Attribute<E, V>, value: V): E? = entityOnNonUniqueAttribute(attribute, value)
