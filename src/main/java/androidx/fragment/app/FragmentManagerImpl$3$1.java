/*
 * Runnable that, if the outer object's fragment is still marked as animating away, clears the mark
 * and moves that fragment to its after-animation state with no transition; a mark already cleared
 * makes it do nothing.
 */
package androidx.fragment.app;

class FragmentManagerImpl$3$1
  implements Runnable
{
  final FragmentManagerImpl$3 this$1;
  
  @Override
  public void run()
  {
    if (this$1.val$b.getAnimatingAway() != null)
    {
      this$1.val$b.setAnimatingAway(null);
      FragmentManagerImpl localFragmentManagerImpl = this$1.this$0;
      Fragment localFragment = this$1.val$b;
      localFragmentManagerImpl.moveToState(localFragment, localFragment.getStateAfterAnimating(), 0, 0, false);
    }
  }

  FragmentManagerImpl$3$1(FragmentManagerImpl$3 outer)
  {
    this$1 = outer;
  }
}
