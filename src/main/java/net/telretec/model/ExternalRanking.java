/*
 * Empty model type with no fields or methods; it carries no data.
 */
package net.telretec.model;

public class ExternalRanking {
}
