package sav.parse;

/**
 * The extension of a Base, as VariableExtension is of a Variable, in its own category.
 */
public class BaseExtension {
   Base base;
   int category = 56;

   BaseExtension(Base base) {
      this.base = base;
   }

   void setCategory(int category) {
      this.category = category;
   }

}
