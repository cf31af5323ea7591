package sav.parse;

/**
 * The extension of a Base, as VariableExtension is of a Variable: it moves
 * with the navigator of the base, in its own category.
 */
public class BaseExtension {
   Base base;
   int category = 56;
   Expression ass;

   BaseExtension(Base base) {
      this.base = base;
      ass = this.base.ass;
   }

   void setCategory(int category) {
      this.category = category;
   }

}
