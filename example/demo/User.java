/*
 * Immutable user value of an id and a name, carried as JSON.
 */
package demo;

public record User(Long id, String name) {
}
