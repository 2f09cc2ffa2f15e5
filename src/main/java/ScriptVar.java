/**
 * Pairs a variable name with its current int value.
 */
public class ScriptVar {
  String name;
  int value;
}
