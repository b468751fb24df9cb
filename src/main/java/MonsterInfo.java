/**
 * Behaviour flags and radii that a Monster takes from ConfigLoader.aiTable, indexed by its
 * template's sellDivisor.
 */
public class MonsterInfo {
   public int aggroChance = 0;
   public boolean canChase = false;
   public int typeId = 0;
   public int range = 0;
   public int attackReach = 0;
   public boolean ranged = false;
   public boolean immobile = false;
   public boolean fixed = false;

   public MonsterInfo() {
   }
}
